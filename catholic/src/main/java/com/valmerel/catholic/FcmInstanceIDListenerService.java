/*
 * Stores each refreshed FCM token under USER_GCM and sends it in a local "tokenReceiver" broadcast
 * with a "token" extra, which Act_Splash listens for so it can continue its startup.
 */
package com.valmerel.catholic;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.catholic.util.BudUtil;

@SuppressWarnings("ALL")
public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The preference is written before the broadcast, so a receiver that reads USER_GCM
        // already sees the new value.
        BudUtil.setShareValue( getApplicationContext(), "USER_GCM", refreshedToken );
        Log.d( "FcmInstanceIDListenerSe", "token refreshed" );
        Intent intent = new Intent( "tokenReceiver" );

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( this );

        intent.putExtra( "token", refreshedToken );
        broadcastManager.sendBroadcast( intent );
    }
}

/*
 * When Firebase issues a new registration token, the token is saved under the shared value key
 * "USER_GCM" and then sent in a local broadcast, so components inside the app can react to it.
 */
package com.valmerel.cath1207;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.cath1207.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", "token refreshed");

        Intent intent = new Intent("tokenReceiver");

        //Notify the splash screen of the new token
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Receivers must register for the action "tokenReceiver" and read the extra under the key
        // "token", or they will not see the new value.
        intent.putExtra("token", refreshedToken);
        broadcastManager.sendBroadcast(intent);

    }
}

/*
 * When the push token changes, fetches the new token, saves it in shared preferences under
 * USER_GCM, then sends it as the "token" extra of a local "tokenReceiver" broadcast to receivers
 * in this process.
 */
package com.valmerel.star1109hm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.star1109hm.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saved before broadcasting, so a receiver that reads USER_GCM on receipt already sees the
        // new token.
        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", refreshedToken);

        Intent registrationComplete = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        registrationComplete.putExtra("token", refreshedToken);
        broadcastManager.sendBroadcast(registrationComplete);
    }
}

/*
 * Runs when the Firebase messaging token changes: it stores the new token as USER_GCM and sends a
 * local broadcast with the action "tokenReceiver" and a "token" extra. Act_Splash registers for
 * this broadcast when no token was available at startup.
 */
package com.valmerel.sd1029suwon;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.sd1029suwon.util.BudUtil;

/**
 * Android Push Message Instance id Listener Service
 *      - FCM토큰에 변경이 있으면 호출됩니다.
 */


public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", "token refreshed");
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The extra name and the action must match the ones Act_Splash's tokenReceiver reads and
        // registers for.
        intent.putExtra("token", refreshedToken);
        broadcastManager.sendBroadcast(intent);
    }
}

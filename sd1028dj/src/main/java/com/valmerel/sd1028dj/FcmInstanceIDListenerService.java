/*
 * Handles Firebase instance-ID token refreshes by fetching the new token, saving it through
 * BudUtil under the USER_GCM key and logging it. It then broadcasts the token locally so that any
 * in-app receiver registered for tokenReceiver gets it.
 */
package com.valmerel.sd1028dj;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.sd1028dj.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        BudUtil.setShareValue(getApplicationContext(),"USER_GCM",refreshedToken);
        Log.d("FcmInstanceIDListenerSe",refreshedToken);

        // The broadcast stays inside the app process, and receivers read the token from the token
        // extra.
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this) ;
        intent.putExtra("token",refreshedToken);
        broadcaster.sendBroadcast(intent);
    }

}

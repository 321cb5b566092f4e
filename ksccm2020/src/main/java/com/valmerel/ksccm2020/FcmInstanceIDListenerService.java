package com.valmerel.ksccm2020;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.ksccm2020.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {
    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", "token refreshed");
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager lBManager = LocalBroadcastManager.getInstance(this);
               intent.putExtra("token", refreshedToken) ;
               lBManager.sendBroadcast(intent);

    }

}

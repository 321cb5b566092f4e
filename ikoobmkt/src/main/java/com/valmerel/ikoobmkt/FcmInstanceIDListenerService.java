/*
 * Stores each refreshed push token under the USER_GCM preference, then announces it inside the app
 * with a local broadcast whose action is "tokenReceiver" and whose "token" extra holds the new
 * value.
 */
package com.valmerel.ikoobmkt;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.ikoobmkt.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // 갱신된 InstanceID token 을 저장한다.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", "token refreshed");


        Intent intent = new Intent("tokenReceiver");
        // 새로 generate된 token을 담은 intent를 tokenReceiver에 보냄
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("token", refreshedToken);
        // Local broadcasts reach only receivers registered in this app's process, so a listener
        // must already be registered to see the refresh.
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}

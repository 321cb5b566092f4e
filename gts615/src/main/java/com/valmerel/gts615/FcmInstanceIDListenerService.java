/*
 * Keeps the app's Firebase instance ID token current: each refreshed token is saved locally and
 * then announced to listeners inside the app.
 */
package com.valmerel.gts615;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.gts615.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		String recentToken = FirebaseInstanceId.getInstance().getToken();
		// Stored under USER_GCM before the broadcast goes out.
		BudUtil.setShareValue(getApplicationContext(),"USER_GCM",recentToken);
		Log.d("FcmInstanceIDListenerSe","token refreshed");
		// Reaches only receivers registered with LocalBroadcastManager for the "tokenReceiver"
		// action, with the token in the "token" extra.
		Intent intent = new Intent("tokenReceiver");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		intent.putExtra("token", recentToken);
		localBroadcastManager.sendBroadcast(intent);
	}
}

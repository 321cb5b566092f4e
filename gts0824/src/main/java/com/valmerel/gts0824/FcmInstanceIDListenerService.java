/*
 * Stores each refreshed messaging token in the shared preferences under "USER_GCM". It then
 * announces the token through a local broadcast with the action "tokenReceiver" and the token in
 * the "token" extra, so in-process listeners and later reads of the preference both see the newest
 * value.
 */
package com.valmerel.gts0824;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.gts0824.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

	/**
	 * Called when the InstanceID token is updated; stores it and broadcasts it locally.
	 */
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// The token is saved before the broadcast is sent, so a receiver that reads the preference
		// already gets the new value.
		BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
		Log.d("FcmInstanceIDListenerSe", refreshedToken);
		Intent tokenIntent = new Intent("tokenReceiver");
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		tokenIntent.putExtra("token",refreshedToken);
		broadcastManager.sendBroadcast(tokenIntent);
	}
}

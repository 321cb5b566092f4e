/*
 * Launch screen that gets the push token, fetches the event settings and then opens Act_Home. If
 * the Firebase token is ready, it is stored as USER_GCM and sendServerEvent runs at once;
 * otherwise a local broadcast receiver waits for it. sendServerEvent asks the server for event
 * "gts0824" and, on success, stores USER_ID and USER_COLOR for later screens. The screen also
 * requests read-storage permission and, on Android O and later, creates the "gts0824" notification
 * channel.
 */
package com.valmerel.gts0824;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.gts0824.util.BudUtil;
import com.valmerel.gts0824.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {
	
	private Context mContext;
	/**
	 * Code 1 is used by requestPermissionDenial and handled in onRequestPermissionsResult. Code 2,
	 * used for the storage request in onCreate, has no case there, so that result shows no toast.
	 */
	public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
	public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		mContext = this;
		String token=FirebaseInstanceId.getInstance().getToken();
		if(token==null) {
			// Only a local broadcast with the action "tokenReceiver" carrying a "token" extra
			// reaches this receiver.
			LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
		}
		else {
			BudUtil.setShareValue(mContext, "USER_GCM", token);
			sendServerEvent(mContext);
		}
		ActivityCompat.requestPermissions(Act_Splash.this,	new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
		// Notification channels exist only from Android O, and posts to an unknown channel id are
		// not shown there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel adminChannel;
			adminChannel = new NotificationChannel("gts0824", "알림", NotificationManager.IMPORTANCE_DEFAULT);
			adminChannel.setDescription("서비스로 부터 알림을 받습니다.");
			adminChannel.enableLights(true);
			adminChannel.setLightColor(Color.GREEN);
			adminChannel.enableVibration(true);
			// The first value is the delay before vibrating, so this pattern means wait 100 ms,
			// vibrate 200 ms, wait 100 ms, vibrate 200 ms.
			adminChannel.setVibrationPattern(new long[]{100,200,100,200});
			adminChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			manager.createNotificationChannel(adminChannel);
		}
	}


	BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra("token");
			// A broadcast without a token is ignored, and the screen keeps waiting.
			if (token != null) {
				BudUtil.setShareValue(mContext, "USER_GCM", token);
				Log.e("Act_Splash", token);
				sendServerEvent(mContext);
			}
		}
	};
	
	/**
	 * Asks for contacts access only when it is missing and no rationale is due.
	 */
	private void requestPermissionDenial() {
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Act_Splash.this, android.Manifest.permission.READ_CONTACTS)) {
				ActivityCompat.requestPermissions(Act_Splash.this,	new String[]{android.Manifest.permission.READ_CONTACTS},	MY_PERMISSIONS_REQUEST_READ_CONTACTS);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],	int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
			if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(getApplicationContext(), "자료를 보기 위해서는 저장소 사용권한을 설정하셔야 합니다", Toast.LENGTH_LONG).show();
			}
		}
		}
	}


	private void sendServerEvent(final Context mContext) {
		// When offline, Confirm calls this method again, so the dialog returns until a connection
		// exists or Cancel finishes the screen.
		if(BudUtil.getInstance().isNetworkConnected(mContext)){
			RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.service.example:8000").setLogLevel(RestAdapter.LogLevel.BASIC).build();
			Imp_API api = mAdapter.create(Imp_API.class);
			api.getEventId("gts0824", new Callback<Event_DAO>() {
				@Override
				public void success(Event_DAO event_dao, Response response) {
					// USER_ID is fixed, and the color is stored without '#'. Screens that read it
					// add the '#' themselves.
					BudUtil.setShareValue(mContext, "USER_ID", "gts0824");
					BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
					Log.d("Act_Splash", event_dao.color);
					startActivity(new Intent(mContext, Act_Home.class));
					finish();
				}

				@Override
				public void failure(RetrofitError error) {
					// On failure the dialog only dismisses, so the user stays on the splash screen
					// with no retry.
					new AlertDialog.Builder(mContext)
					.setMessage(getString(R.string.notCode))
					.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
						dialog.dismiss();
					}).show();
				}
					
			});
		}
		else {
			new AlertDialog.Builder(mContext)
			.setTitle(getString(R.string.title_no_internet))
			.setMessage(getString(R.string.msg_no_internet))
			.setPositiveButton("Confirm", (dialog, which) -> {
				dialog.dismiss();
				sendServerEvent(mContext);
			})
			.setNegativeButton("Cancel", (dialog, which) -> {
				dialog.dismiss();
				finish();
			})
			.show();
		}
	}
}

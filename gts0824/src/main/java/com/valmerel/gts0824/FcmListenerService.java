/*
 * Handles push data messages carrying "ptype", "sid", "vid", "event" and "title". While the static
 * isHomeOpen flag is true, a screen opens at once. A notice opens the notification screen unless
 * the vote screen is on top of a recent task; any other type vibrates and opens the vote screen.
 * Otherwise, sendNotification posts a notification that opens the same screen when tapped. Either
 * way, the screen is launched only when "event" equals the stored user id, and
 * NullPointerExceptions from missing fields are logged and dropped.
 */
package com.valmerel.gts0824;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmerel.gts0824.util.BudUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FcmListenerService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();
		String pType = data.get("ptype");
		String sId = data.get("sid");
		String vId = data.get("vid");
		String eventName = data.get("event");
		String title = data.get("title");

		Log.e("fcm", "ptype = "+ pType + "vid = " + vId);
		//If Activity is Foreground ---
		if(isHomeOpen){

			Intent mIntent = null;
			// ptype must be present, because equals is called on it before any try block.
			assert pType != null;
			if(pType.equals("notice")){
				Boolean isVoting=false;
				// Looks at the top activity of up to five running tasks. If the vote screen is on
				// top of any of them, mIntent stays null, the launch below ends in the caught
				// exception, and the notice does not interrupt the vote.
				final List<ActivityManager.RunningTaskInfo> task_info = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(5);
				for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
					if (runningTaskInfo.topActivity.getClassName().equals(Act_Voting.class.getName())) {
						isVoting = true;

					}
				}
				if (!isVoting) {
					mIntent = new Intent(getApplicationContext(), Act_CallNotifications.class);
					// The work is subscribed on a new thread but observed on the main thread,
					// since the home WebView must be touched there. The page reloads only when it
					// already shows the notice list for the stored user id.
					Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(i -> {
						if (Act_Home.wb_home != null) {
							if (Act_Home.wb_home.getUrl().equals("http://front.eventapp.example/#/event/".concat(BudUtil.getShareValue(getApplicationContext(), "USER_ID") + "/notice"))) {
								Act_Home.wb_home.reload();
							}
						}
					});
				}
			}
			else {
				// While the app is in the foreground, every non-notice message vibrates for 500 ms
				// before the vote screen opens.
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				//앱이 실행 중일 때는 무조건 진동
				v.vibrate(500);
				mIntent = new Intent(getApplicationContext(), Act_Voting.class);
			}
			try {
				assert eventName != null;
				// Messages for a different event id are ignored. A missing event value throws
				// inside the try and is logged.
				if (eventName.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
					assert mIntent != null;
					mIntent.setFlags(	Intent.FLAG_ACTIVITY_NEW_TASK	| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("ptype", pType);
					mIntent.putExtra("vid", vId);
					mIntent.putExtra("sid", sId);
					startActivity(mIntent);
				}
			}catch(NullPointerException e)	{
				e.printStackTrace();
			}
		}
		//Otherwise post a notification ---
		else {
			try{
				sendNotification(pType, vId, title, eventName, sId);
			}catch(NullPointerException e)	{
				e.printStackTrace();
			}
		}
	}

	/**
	 * A static flag, false until set elsewhere, read on every message to choose between launching
	 * a screen directly and posting a notification.
	 */
	public static Boolean isHomeOpen = false; 
	
	/**
	 * Chooses the same target screen as the foreground path but wraps it in a notification. title
	 * is "Notice" or "Voting" by type. For a notice shown while the vote screen is on top, both
	 * title and mIntent stay null.
	 */
	private void sendNotification(final String pType, final String vId, final String mTitle, final String event, final String sId) {

		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent mIntent = null;
		String title=null;
		if(pType.equals("notice")){
			Boolean isVoting=false;
			final List<ActivityManager.RunningTaskInfo> task_info = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(5);
			for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
				if (runningTaskInfo.topActivity.getClassName().equals(Act_Voting.class.getName())) {
					isVoting = true;
				}
			}
			if (!isVoting) {
				mIntent = new Intent(this, Act_CallNotifications.class);
				title = "Notice";
			}
		}
		else {
			title = "Voting";
			mIntent = new Intent(getApplicationContext(), Act_Voting.class);
		}

		try {
			if (event.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {

				assert mIntent != null;
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ptype", pType);
				mIntent.putExtra("vid", vId);
				mIntent.putExtra("sid", sId);
				// With request code 0 and FLAG_UPDATE_CURRENT, a newer notification replaces the
				// extras of the earlier pending intent; FLAG_ONE_SHOT allows it to be used once.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				String text ;
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"gts0824");
				if("Notice".equals(title)) {
					text = "Notice";
					mBuilder.setSmallIcon(R.mipmap.ic_stat_notice_2);
				}
				else {
					text = "Voting";
					mBuilder.setSmallIcon(R.mipmap.ic_stat_check_3);
				}
				// The message title becomes the expanded text. The vibration pattern starts at
				// once (0 ms delay) and vibrates for 2000 ms.
				mBuilder.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle))
				.setContentText(text)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setVibrate(new long[] {0, 2000});
			
				mBuilder.setContentIntent(contentIntent);
				// Fixed id 1, so each new notification replaces the previous one instead of
				// stacking.
				mNotificationManager.notify(1, mBuilder.build());
			}
		}catch(NullPointerException e)	{
			e.printStackTrace();
		}
	}
}

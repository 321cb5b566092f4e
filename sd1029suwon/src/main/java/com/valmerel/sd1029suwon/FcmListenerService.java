/*
 * Handles incoming push data messages and routes them by "ptype". When the static isHomeOpen flag
 * is true, it starts the matching screen directly; otherwise it builds a system notification. A
 * "notice" goes to Act_CallNotifications unless Act_Voting is on top of a running task, and any
 * other ptype goes to Act_Voting with vibration. Either way, a message acts only when its "event"
 * value equals the stored USER_ID.
 */
package com.valmerel.sd1029suwon;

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
import com.valmerel.sd1029suwon.util.BudUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Android Push Message Receive Listener Service
 */


public class FcmListenerService extends FirebaseMessagingService {
    /**
     * Static flag shared across the process that selects between direct launch and notification;
     * it is set from outside this class.
     */
    public static Boolean isHomeOpen = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        String pType = data.get("ptype");
        String vId = data.get("vid");
        String sessionId = data.get("sid");
        String mEvent = data.get("event");
        String mTitle = data.get("title");

        Log.e("fcm", "ptype = " + pType + "vid = " + vId);
        // true means the app is treated as open, so the activity is started immediately instead of
        // posting a notification.
        if (isHomeOpen) {
            Intent intent = null;
            assert pType != null;
            if (pType.equals("notice")) {
                ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                Boolean isVoting = false;
                // Looks at up to five running tasks; if any has Act_Voting as its top activity, a
                // notice does not interrupt the vote and intent stays null.
                List<ActivityManager.RunningTaskInfo> task_info = mActivityManager.getRunningTasks(5);
                for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
                    if (runningTaskInfo.topActivity.getClassName().equals(Act_Voting.class.getName())) {
                        isVoting = true;
                    }
                }
                if (!isVoting) {
                    intent = new Intent(getApplicationContext(), Act_CallNotifications.class);
                    // The reload runs on the main thread because it touches Act_Home's WebView;
                    // only a page already showing this event's notice URL is reloaded.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                            .subscribe(i -> {
                                        if (Act_Home.wb_home != null) {
                                            if (Act_Home.wb_home.getUrl().equals("http://front.service.example/#/event/".concat(BudUtil.getShareValue(getApplicationContext(), "USER_ID") + "/notice"))) {
                                                Act_Home.wb_home.reload();
                                            }
                                        }
                                    }
                            );
                }
            } else {
                // Non-notice messages vibrate for 500 ms and open the voting screen.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                intent = new Intent(getApplicationContext(), Act_Voting.class);
            }
            try {
                assert mEvent != null;
                // Messages for a different event than the stored USER_ID are ignored; vid and sid
                // are passed on so Act_Voting can build its page URL.
                if (mEvent.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
                    assert intent != null;
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ptype", pType);
                    intent.putExtra("vid", vId);
                    intent.putExtra("sid", sessionId);
                    startActivity(intent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try{
                sendNotification(pType, vId, mTitle, mEvent, sessionId);
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String pType, String vId, String mTitle, String event, String sessionId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent  = null;
        String title = null;

        // Uses the same top-task check as the direct path; when voting is on top, intent and title
        // stay null.
        if (pType.equals("notice")) {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            Boolean isVoting = false;

            List<ActivityManager.RunningTaskInfo> task_info = mActivityManager.getRunningTasks(5);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
                if (runningTaskInfo.topActivity.getClassName().equals(Act_Voting.class.getName())) {
                    isVoting = true;
                }
            }
            if (!isVoting) {
                intent = new Intent(this, Act_CallNotifications.class);
                title = "Notice";
            }
        } else {
            title = "Voting";
            intent = new Intent(getApplicationContext(), Act_Voting.class);
        }
        try{
            // Builds the notification only for the stored event; the null-pointer catch also
            // covers a message without "event".
            if (event.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
                assert intent != null;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ptype", pType);
                intent.putExtra("vid", vId);
                intent.putExtra("sid", sessionId);
                // Request code 0 with FLAG_UPDATE_CURRENT means the newest message's extras
                // replace those in an existing pending intent, and FLAG_ONE_SHOT allows it to be
                // sent only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "sd1029suwon");
                String contentText;
                if ("Notice".equals(title)) {
                    contentText = "Notice";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_notice_2);
                } else {
                    contentText = "Voting";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_check_3);
                }

                // The message title goes into the expanded text, while the short text repeats
                // "Notice" or "Voting"; the vibration pattern waits 0 ms, then vibrates for 2000
                // ms.
                mBuilder.setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle)).setContentText(contentText).setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{0, 2000});
                mBuilder.setContentIntent(contentIntent);
                // A fixed notification id of 1 means each new notification replaces the previous
                // one.
                mNotificationManager.notify(1, mBuilder.build());
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}

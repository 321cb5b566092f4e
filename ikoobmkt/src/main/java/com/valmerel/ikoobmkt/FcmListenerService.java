/*
 * Turns incoming push data messages into either an immediate activity launch or a system
 * notification, chosen by the static isHomeOpen flag. Both paths read the same payload keys
 * (ptype, vid, sid, event, title). Both send "notice" messages to Act_CallNotifications unless
 * Act_Voting is the top activity of a recent task, and send every other ptype to Act_Voting. Both
 * pass ptype, vid and sid on as extras. Both act only when the payload's event equals the stored
 * USER_ID, so messages for another event are dropped.
 */
package com.valmerel.ikoobmkt;

import android.app.Activity;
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
import com.valmerel.ikoobmkt.util.BudUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Public and static so other code can flip it; this class only reads it, in onMessageReceived.
     */
    public static Boolean isHomeOpen = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        String pType = data.get("ptype");
        String vid = data.get("vid");
        String sId = data.get("sid");
        String eventName = data.get("event");
        String title = data.get("title");

        Log.e("fcm", "ptype = " + pType + "vid = " + vid);
        // With the home screen open, the target activity is started at once; otherwise the user
        // gets a tappable notification instead.
        if (isHomeOpen) {
            Intent mIntent = null;
            assert pType != null;
            if (pType.equals("notice")) {
                Boolean isVoting = false;
                ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                // Looks at no more than five running tasks. If any has Act_Voting as its top
                // activity, isVoting turns true and mIntent stays null, so the launch below fails
                // inside the NullPointerException catch and nothing opens.
                List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(5);
                for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
                    if (runningTaskInfo.topActivity.getClassName().equals(Act_Voting.class.getName())) {
                        isVoting = true;
                    }
                }

                if (!isVoting) {
                    //실행 중인 act들중에 voting act가 없으면 toast를 작동시킨다.
                    mIntent = new Intent(getApplicationContext(), Act_CallNotifications.class);
                    ////////////////////////////////////////////////////////////////
                    Observable.just(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(i -> {
                                if (Act_Home.wb_home != null) {
                                    if (Act_Home.wb_home.getUrl()
                                            .equals("http://front.event-app.example/#/event/"
                                                    .concat(BudUtil.getShareValue(getApplicationContext(), "USER_ID") + "/notice"))) {
                                        Act_Home.wb_home.reload();
                                    }
                                }
                            });
                    ///////////////////////////////////////////////////////////////
                }
            } else {

                // Every ptype other than "notice" makes the device buzz and targets Act_Voting.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 500 milliseconds
                v.vibrate(500);
                mIntent = new Intent(getApplicationContext(), Act_Voting.class);
            }
            try {
                assert eventName != null;
                // A null event or a null intent raises NullPointerException here; the catch only
                // logs it, so the message is dropped.
                if (eventName.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
                    assert mIntent != null;
                    // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                    // brings an existing instance of the target forward and clears the activities
                    // above it.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("ptype", pType);
                    mIntent.putExtra("vid", vid);
                    mIntent.putExtra("sid", sId);
                    startActivity(mIntent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try {
                sendNotification(pType, vid, title, eventName, sId);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same routing as the direct path to a notification. The title "Notice" or
     * "Voting" also picks the small icon, and the payload title becomes the expanded big text.
     * Tapping launches the routed activity with the payload extras. When a notice arrives while
     * Act_Voting is on top, intent stays null and the NullPointerException catch drops the
     * notification.
     */
    private void sendNotification(String pType, String vId, String mTitle, String event, String sId) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent = null;
        String title = null;
        if (pType.equals("notice")) {
            Boolean isVoting = false;
            ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(5);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
                if (runningTaskInfo.topActivity.getClassName().equals(Act_Voting.class.getName())) {
                    isVoting = true;
                }
            }
            if (!isVoting) {   //실행 중인 act들중에 voting act가 없으면 toast를 작동시킨다.
                intent = new Intent(this, Act_CallNotifications.class);
                title = "Notice";
            }
        } else {
            title = "Voting";
            intent = new Intent(getApplicationContext(), Act_Voting.class);
        }
        try {
            if (event.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
                assert intent != null;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ptype", pType);
                intent.putExtra("vid", vId);
                intent.putExtra("sid", sId);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent, whose extras are replaced by the newest message; FLAG_ONE_SHOT
                // lets it fire only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                String CHANNEL_ID = "ikommunity2019";
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                String contentText = null;

                // Build the notification
                if ("Notice".equals(title)) {
                    contentText = "Notice";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_notice_2);
                } else {
                    contentText = "Voting";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_check_3);
                }
                mBuilder.setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mTitle))
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{0, 2000});

                mBuilder.setContentIntent(contentIntent);
                // The id is fixed at 1, so each new notification replaces the one still shown
                // instead of stacking.
                mNotificationManager.notify(1, mBuilder.build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}

/*
 * Handles Firebase data messages and sends them by "ptype": "notice" goes to
 * Act_CallNotifications, and any other value goes to Act_Voting. The static isHomeOpen flag picks
 * the delivery: when it is true the activity is started at once, and when it is false a system
 * notification is posted whose tap starts it. In both cases nothing is delivered unless the
 * message's "event" equals the stored USER_ID. A notice is also dropped when Act_Voting is the top
 * activity of one of the running tasks checked.
 */
package com.valmerel.sd1028dj;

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
import com.valmerel.sd1028dj.util.BudUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FcmListenerService extends FirebaseMessagingService {
    /**
     * Static, so one value is shared by every component in the process; true selects direct launch
     * and false selects the notification.
     */
    public static Boolean isHomeOpen = false;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        // The payload keys are ptype, vid, sid, event and title; a missing key yields null.
        Map<String, String> data = remoteMessage.getData();
        String pType = data.get("ptype");
        String vid = data.get("vid");
        String sId = data.get("sid");
        String  event = data.get("event");
        String title = data.get("title");
        Log.e("fcm", "ptype = " + pType + "vid = " + vid);
        Intent mIntent = null;
        if (isHomeOpen) {
            assert pType != null;
            if (pType.equals("notice")) {
                Boolean isVoting = false;
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Looks at no more than five running tasks; Act_Voting lower in a task's stack
                // does not count.
                List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(5);
                for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
                    String tName = runningTaskInfo.topActivity.getClassName();
                    if (tName.equals(Act_Voting.class.getName()))
                        isVoting = true;
                }
                if (!isVoting) {
                    mIntent = new Intent(getApplicationContext(), Act_CallNotifications.class);
                    // The reload is posted to the main thread because the WebView may only be
                    // touched there. It reloads only when the home page already shows the notice
                    // page for the stored USER_ID, for example a URL ending in
                    // event/sd1028dj/notice.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(i -> {
                        if (Act_Home.wb_home != null)
                            if (Act_Home.wb_home.getUrl().equals(("http://cf2-front.example/#/event/"
                                    .concat(BudUtil.getShareValue(getApplicationContext(), "USER_ID") + "/notice"))))
                            Act_Home.wb_home.reload();
                    });
                }
            } else {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 500 ms before the vote screen opens.
                v.vibrate(500);
                mIntent = new Intent(getApplicationContext(), Act_Voting.class);
            }
            try {
                assert event != null;
                // Messages for another event, or without an event field, start nothing; mIntent is
                // left null only when a notice came in while voting was on top.
                if (event.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
                    assert mIntent != null;
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                    // reuses an existing instance and clears the activities above it.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("ptype", pType);
                    mIntent.putExtra("vid", vid);
                    mIntent.putExtra("sid", sId);
                    startActivity(mIntent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }else{
            try {
                sendNotification(pType,vid,title,event,sId);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Mirrors the routing of onMessageReceived but posts a notification instead of opening a
     * screen. Its header and short text are "Notice" or "Voting", and the message's own title is
     * placed in the expanded big-text body.
     */
    private void sendNotification(String pType, String vId, String mTitle ,String event,String sId) {
        String title = null;
        Intent intent = null;
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (pType.equals("notice")) {
            Boolean isVoting = false;
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(5);
            for(ActivityManager.RunningTaskInfo runningTaskInfo : task_info)
            {
                String tName = runningTaskInfo.topActivity.getClassName();
                if(tName.equals(Act_Voting.class.getName()))
                    isVoting = true;
            }
            if (!isVoting) {
                intent = new Intent(this, Act_CallNotifications.class);
                title = "Notice";
            }
        } else{
            title = "Voting";
            intent = new Intent(getApplicationContext(), Act_Voting.class);
        }
        try {
            if(event.equals(BudUtil.getShareValue(getApplicationContext(),"USER_ID"))) {
                assert intent != null;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ptype", pType);
                intent.putExtra("vid", vId);
                intent.putExtra("sid", sId);
                // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite
                // the extras of the previous pending intent, and FLAG_ONE_SHOT lets the intent be
                // used only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                // The channel id matches the channel created in Act_Splash.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "sd1028dj");
                String contentText;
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
                // The fixed id 1 makes each new notification replace the one before it instead of
                // adding another.
                mNotificationManager.notify(1, mBuilder.build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}

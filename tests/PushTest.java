/*
 * Delivers push messages to FcmListenerService while the home screen is either running or
 * destroyed, and checks what the app shows in each case. setUp builds Act_Home before every test,
 * and push() hands a RemoteMessage to a freshly created listener service, then idles so the work
 * it queued runs before any assertion. While home is alive, results are read from the intent
 * Host.next returns. After home.destroy(), results are read from the last notification posted to
 * NotificationManager. voteOnTop makes Act_Voting the top task, and it must run before a push to
 * change that push's outcome.
 */
package com.valmerel.${app};

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J18 push, with the app open and closed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Kept as a field so the closed-app tests can destroy the activity that setUp built.
     */
    private ActivityController<Act_Home> home;

    @Before
    public void setUp() throws Exception {
        // The host and data-server calls come before buildActivity().setup(), because that call
        // already runs Act_Home's create, start and resume steps.
        Host.started();
        Host.server(Host.DATA);
        home = Robolectric.buildActivity(Act_Home.class).setup();
    }

    /**
     * Sends one message with sid fixed at "1". The title depends only on the type: "notice" gets
     * the hall text and any other type gets the vote text.
     */
    private void push(String type, String vid, String event) {
        Map<String, String> data = new HashMap<>();
        data.put("ptype", type);
        data.put("vid", vid);
        data.put("sid", "1");
        data.put("event", event);
        data.put("title", "notice".equals(type) ? "Hall B opens at ten" : "Vote for the best talk");
        // onMessageReceived is called directly on a new service instance, so each push goes
        // through the service without any delivery from Firebase.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("push", data));
        Host.idle();
    }

    /**
     * Replaces the whole task list with one task whose top activity is Act_Voting, so any tasks
     * set earlier are gone.
     */
    private void voteOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(Host.app(), Act_Voting.class);
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void noticeWithAppOpenShowsItAndReloadsTheNoticeList() {
        // Routes home's static web view to the event's notice page first, so the reload expected
        // after the push is the notice list being refreshed.
        WebView web = Act_Home.wb_home;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Host.HOME + Host.EVENT + "/notice");
        push("notice", "5", Host.EVENT);
        Intent notice = Host.next();
        assertEquals(Act_CallNotifications.class.getName(), notice.getComponent().getClassName());
        assertEquals("5", notice.getStringExtra("vid"));
        // Polls until exactly one reload has happened, so a notice push must reload the page once
        // and not more.
        Host.await(() -> shadowOf(web).getReloadInvocations() == 1);
    }

    @Test
    public void voteWithAppOpenVibratesAndShowsIt() {
        push("vote", "6", Host.EVENT);
        Intent vote = Host.next();
        assertEquals(Act_Voting.class.getName(), vote.getComponent().getClassName());
        assertEquals("6", vote.getStringExtra("vid"));
        assertTrue(shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void otherEventOrOpenVoteOpensNoNotice() {
        // An event id other than Host.EVENT starts nothing. A matching notice also starts nothing
        // while Act_Voting is on top.
        push("notice", "5", "another");
        assertNull(Host.next());
        voteOnTop();
        push("notice", "5", Host.EVENT);
        assertNull(Host.next());
    }

    /**
     * Returns the most recent notification, or null when none has been posted, which lets tests
     * assert absence with assertNull.
     */
    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void pushWithAppClosedPostsANotificationForItsScreen() {
        // Destroying home is the only step that puts this test in the closed-app case.
        home.destroy();
        push("notice", "5", Host.EVENT);
        Notification notice = posted();
        assertEquals(Host.EVENT, notice.getChannelId());
        // The title extra is the fixed word "Notice", not the pushed title. The pushed title
        // appears only in the big-text check below.
        assertEquals("Notice", notice.extras.getString(Notification.EXTRA_TITLE));
        // The big-text assertion runs only when the messageInBigText condition holds.
        if (${messageInBigText}) {
            assertEquals("Hall B opens at ten", notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        }
        assertEquals(R.mipmap.ic_stat_notice_2, notice.getSmallIcon().getResId());
        // getSavedIntent reads the intent inside the notification's PendingIntent, which is the
        // screen a tap would open.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Act_CallNotifications.class.getName(), opens.getComponent().getClassName());
        assertEquals("5", opens.getStringExtra("vid"));

        // Two votes are pushed, vid 6 and then vid 8. posted() takes the last entry, which must
        // carry vid 8, so the newest vote decides where the notification leads.
        push("vote", "6", Host.EVENT);
        push("vote", "8", Host.EVENT);
        Notification vote = posted();
        assertEquals("Voting", vote.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_stat_check_3, vote.getSmallIcon().getResId());
        opens = shadowOf(vote.contentIntent).getSavedIntent();
        assertEquals(Act_Voting.class.getName(), opens.getComponent().getClassName());
        assertEquals("the newest vote", "8", opens.getStringExtra("vid"));
    }

    @Test
    public void pushWithAppClosedForAnotherEventOrDuringAVotePostsNothing() {
        // With the app closed, an event mismatch posts nothing. A matching notice posted while a
        // vote is on top also posts nothing.
        home.destroy();
        push("vote", "6", "another");
        assertNull(posted());
        voteOnTop();
        push("notice", "5", Host.EVENT);
        assertNull(posted());
    }
}

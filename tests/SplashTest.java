/*
 * Runs Act_Splash against different server states and checks how it starts, then tests the
 * token-refresh service. With the data server, the splash requests READ_EXTERNAL_STORAGE, stores
 * the FCM token, the event id and the colour, creates a notification channel named after the
 * event, and opens Act_Home. An empty temporary folder used as the server root leads to the
 * notCode dialog and no next screen. No active network leads to a retry-or-close dialog. The token
 * test listens for the local "tokenReceiver" broadcast to capture what the service sends.
 */
package com.valmerel.${app};

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.${app}.util.BudUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** J1 Start and J2 Token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Gives each test a new empty directory, which serves as a server root holding no event data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startKeepsTokenAndEventThenOpensHome() throws Exception {
        Host.server(Host.DATA);
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // The splash finishes only after its start-up completes, so the assertions below wait for
        // that.
        Host.await(splash::isFinishing);

        // Only the first requested permission is checked.
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Act_Home.class.getName(), Host.next().getComponent().getClassName());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), BudUtil.getShareValue(splash, "USER_GCM"));
        assertEquals(Host.EVENT, BudUtil.getShareValue(splash, "USER_ID"));
        assertEquals(Host.eventColor(), BudUtil.getShareValue(splash, "USER_COLOR"));
        NotificationManager manager = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the event id, the same id PushTest expects on posted notifications.
        assertNotNull(manager.getNotificationChannel(Host.EVENT));
    }

    @Test
    public void unknownEventShowsNotCode() throws Exception {
        Host.server(folder.getRoot());
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        Host.await(() -> Host.dialog() != null);

        assertEquals(splash.getString(R.string.notCode), Host.text(Host.dialog()).trim());
        assertEquals(null, Host.next());
    }

    @Test
    public void noNetworkAsksToRetryOrClose() throws Exception {
        Host.server(Host.DATA);
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<Act_Splash> controller = Robolectric.buildActivity(Act_Splash.class).setup();
        Act_Splash splash = controller.get();

        Dialog first = Host.dialog();
        assertEquals(splash.getString(R.string.title_no_internet) + "\n" + splash.getString(R.string.msg_no_internet), Host.text(first).trim());
        // While still offline, the positive button must bring up a new dialog instance rather than
        // proceed.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Dialog second = Host.dialog();
        assertTrue("Confirm asks again", second != first && second.isShowing());

        // The negative button must finish the splash.
        Host.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tokenRefreshKeepsAndSendsToken() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // The receiver is registered before the refresh so the broadcast is caught. The
        // AtomicReference carries the value out of the callback.
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.set(intent.getStringExtra("token"));
            }
        }, new IntentFilter("tokenReceiver"));

        // onTokenRefresh is called directly, and the idle step lets the queued broadcast reach the
        // receiver.
        Robolectric.buildService(FcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        Host.idle();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, sent.get());
        assertEquals(token, BudUtil.getShareValue(Host.app(), "USER_GCM"));
    }
}

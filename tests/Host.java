/*
 * Shared helpers for the Robolectric tests. They seed the app's preferences, keep one local
 * EventServer for one data folder at a time, run the main looper until a condition holds, and read
 * back dialogs, started intents and views. All state is static, so the server and the storage
 * folder outlive a single test, and callers restart or clear what they need. Views and dialog text
 * are found by depth-first walks of the view tree.
 */
package com.valmerel.${app};

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmerel.stubs.EventServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The host's part, once for the tests and the start: the stand-in server, the looper, storage. */
final class Host {

    static final String APP = "${app}";
    static final String EVENT = "${event}";
    static final String HOME = "${home}#/event/";
    /**
     * Read from the stubs.data system property at class load; if the property is missing, new
     * File(null) throws and the class fails to initialise.
     */
    static final File DATA = new File(System.getProperty("stubs.data"));
    /**
     * A fixed folder under the JVM temp directory that persists between runs, which is why
     * downloads empties it.
     */
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "robolectric-storage");

    /**
     * The running server and the folder it serves; server compares against serverData to decide
     * between reuse and restart.
     */
    private static EventServer server;
    private static File serverData;

    private Host() {
    }

    /** The stand-in server, serving that data folder. */
    static EventServer server(File data) throws Exception {
        // A call for an equal folder returns the running server unchanged; any other folder stops
        // the old server before starting a new one.
        if (server == null || !data.equals(serverData)) {
            if (server != null) {
                server.stop();
            }
            server = EventServer.start(data);
            serverData = data;
        }
        return server;
    }

    /** Runs the main looper, moving its clock, until done holds; fails after ten seconds. */
    static void await(BooleanSupplier done) {
        // The deadline is in real time because replies come from real threads that simulated
        // looper time alone does not let finish.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round moves the looper clock 50 ms and then sleeps 10 ms of real time so
            // background work can post its result; with a ten-second deadline that allows at most
            // about a thousand rounds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever became ready with the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the storage root and the public folders at one fixed folder; returns its Download folder, emptied. */
    static File downloads() {
        // The storage root and every public directory share one path, so Download is a plain
        // subfolder of it.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        File downloads = new File(STORAGE, "Download");
        downloads.mkdirs();
        // Only files are removed, and a symbolic link is deleted as a link; a non-empty subfolder
        // would not be removed by delete.
        for (File file : downloads.listFiles()) {
            file.delete();
        }
        return downloads;
    }

    /** The next activity the app started, passing over the system's permission requests. */
    static Intent next() {
        // Drains the started-activity queue up to the first intent that is not a permission
        // request; skipped requests are lost and the returned intent is consumed.
        for (Intent intent; (intent = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    static String nextName() {
        Intent next = next();
        // Null both when nothing started and when the intent has no component, such as a browser
        // VIEW intent.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The event's colour in the stand-in server's data. */
    static String eventColor() throws Exception {
        String event = new String(java.nio.file.Files.readAllBytes(new File(DATA, "event/" + EVENT + ".json").toPath()), "UTF-8");
        // Takes the first "color" value made of word characters, so a value with # in it would not
        // match.
        java.util.regex.Matcher color = java.util.regex.Pattern.compile("\"color\":\"(\\w+)\"").matcher(event);
        color.find();
        return color.group(1);
    }

    /** The prefs a started app holds: its event, colour and push token. */
    static void started() throws Exception {
        // USER_ID holds the event id, and USER_GCM the same push token the tests later compare
        // against.
        com.valmerel.${app}.util.BudUtil.setShareValue(app(), "USER_ID", EVENT);
        com.valmerel.${app}.util.BudUtil.setShareValue(app(), "USER_COLOR", eventColor());
        com.valmerel.${app}.util.BudUtil.setShareValue(app(), "USER_GCM", com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Clicks a button of the latest dialog, as a person would. */
    static void click(int which) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        // Runs what the button's listener posted, such as an activity start or a page reload,
        // before the caller checks it.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The title and message a dialog shows. */
    static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Hidden views and their children are skipped, so an empty title area or message adds
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too and are left out, so only title and message text is gathered,
        // each ending in a newline.
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The root view counts as well, and the first match in depth-first order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String loadedUrl(Activity activity) {
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** Starts the activity the intent names, as the system would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The component must name an Activity subclass; asSubclass throws ClassCastException
        // otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}

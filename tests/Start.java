package com.valmerel.${app};

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, not a test: starts the stand-in server, launches the app's launcher activity as
 * the system would, follows the screens it opens until it settles, and prints what the screen shows.
 * Run: mvn -q -pl <app> -am test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.server(Host.DATA);
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = Host.start(launch);
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 3000; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next = Host.next();
            if (next != null) {
                activity = Host.start(next);
                quiet = System.currentTimeMillis();
            }
        }
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("title:    " + activity.getTitle());
        System.out.println("url:      " + Host.loadedUrl(activity));
        Dialog dialog = Host.dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:   " + Host.text(dialog).trim().replace('\n', ' '));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Runs the app by hand inside Robolectric and prints what it does instead of asserting. start
 * finds the manifest's launcher activity, runs it for two simulated seconds, then prints the log
 * and every visible text of the dialog on top or else of the activity's window. push boots the app
 * the way PushTest does and, every 100 ms, prints new log lines and new notifications; the counts
 * carried between rounds keep anything from printing twice.
 */
package com.drararix.x3dgame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric from its manifest's launcher, lets it run for two seconds, and
 * prints the app's log and the texts of the screen it reaches (README: the start command); push
 * runs the app's push service. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        printLog(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog covers the activity, so its window is printed instead.
        View screen = dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName()
                + (dialog != null && dialog.isShowing() ? " with a dialog:" : ":"));
        printTexts(screen);
    }

    /**
     * Boots the app against the push server at -Dpush.sis and prints its log and each
     * notification it pops, for -Dseconds (60).
     */
    @Test
    public void push() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the service start, so the service is built from that intent and
        // started by hand.
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int logged = 0;
        int shown = 0;
        // With the default of 60 this runs 600 rounds, each moving the looper clock 100 ms and
        // sleeping 100 ms, so simulated and real time both pass about a minute.
        for (int i = 0; i < Integer.getInteger("seconds", 60) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Starts from the previous count, so only lines added since are printed.
            logged = printLog(logged);
            List<Notification> notifications = shadowOf(manager).getAllNotifications();
            // shown carries over between rounds, printing each notification once in the order the
            // manager lists them.
            for (; shown < notifications.size(); shown++) {
                System.out.println("notification: " + notifications.get(shown).extras.getString(Notification.EXTRA_TITLE)
                        + " | " + notifications.get(shown).extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }

    private static int printLog(int from) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (int i = from; i < items.size(); i++) {
            System.out.println("log " + items.get(i).tag + ": " + items.get(i).msg);
        }
        // Returning the size lets the next call start after what was printed.
        return items.size();
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their texts print; a text inside a hidden
        // parent fails isShown and is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

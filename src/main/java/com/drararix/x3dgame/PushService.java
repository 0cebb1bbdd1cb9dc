/*
 * Turns push messages received through QdPushService into notifications. Tapping one opens
 * X3DGameActivity, and on Android 8 and later each notification is posted to a channel with the id
 * "push".
 */
package com.drararix.x3dgame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.drararix.pushservice.QdPushService;

public class PushService extends QdPushService {

    // 实际需要在通知栏显示的通知
    @Override
    protected void popNotificationNow(int id, String sTitle, String sContent) {

        // FLAG_ACTIVITY_SINGLE_TOP lets a tap reuse the activity when it is already at the top of
        // its task, instead of stacking a second copy.
        Intent intent = new Intent(this, X3DGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification.Builder n = new Notification.Builder(this)
                .setContentTitle(sTitle)
                .setContentText(sContent)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(mPendingIntent);

        // Android 8 and later drop a notification that names no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this for every notification leaves a single channel named with the app's label.
            getNotificationManager().createNotificationChannel(new NotificationChannel("push",
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            n.setChannelId("push");
        }

        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        getNotificationManager().notify(id, n.build());
    }
}

package com.drararix.x3dgame;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.drararix.pushservice.QdPushService;

public class PushService extends QdPushService {

    // 实际需要在通知栏显示的通知
    @Override
    protected void popNotificationNow(int id, String sTitle, String sContent) {

        // Tapping the notification opens X3DGameActivity; SINGLE_TOP reuses it when already on top
        // instead of stacking another copy.
        Intent intent = new Intent(this, X3DGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification.Builder n = new Notification.Builder(this)
                .setContentTitle(sTitle)
                .setContentText(sContent)
                .setSmallIcon(R.attr.actionBarDivider)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(mPendingIntent);

        // Posting with an id already shown replaces that notification.
        getNotificationManager().notify(id, n.build());
    }
}

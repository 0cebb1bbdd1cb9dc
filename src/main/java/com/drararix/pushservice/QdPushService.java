/*
 * Bridges the push SDK's service to the app's notifications: each message the SDK hands to
 * onPushMessage goes straight to popNotificationNow, which subclasses implement, and
 * getNotificationManager gives them the system notification service to post with.
 */
package com.drararix.pushservice;

import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.service.PushService;

/**
 * The app's push service: the push SDK's service keeps the connection, and each push message that
 * it delivers is popped as a notification.
 */
public abstract class QdPushService extends PushService {

    // 实际需要在通知栏显示的通知
    protected abstract void popNotificationNow(int id, String sTitle, String sContent);

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onPushMessage(int id, String title, String content) {
        popNotificationNow(id, title, content);
    }
}

/*
 * Starts PushService whenever any broadcast this receiver is registered for arrives; the intent's
 * action and extras are not read.
 */
package com.drararix.x3dgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startPushServiceIntent = new Intent(context, PushService.class);
        context.startService(startPushServiceIntent);
    }
}

// Stand-in for the push SDK's restart: an alarm that starts the push service again.
package cn.jpush.android.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ServiceRestartHelper {
    public static void restart(Context context, boolean repeating, int mode, long interval, Class<?> target) {
        PendingIntent start = PendingIntent.getService(context, 0, new Intent(context, target), 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeating) {
            alarms.setRepeating(mode, System.currentTimeMillis() + interval, interval, start);
        } else {
            alarms.set(mode, System.currentTimeMillis() + interval, start);
        }
    }
}

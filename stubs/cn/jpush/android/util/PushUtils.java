// Stand-in for the push SDK's utilities: a frame's command, the server's error message, the
// service's restart alarm, and the push services that the installed packages declare.
package cn.jpush.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.ServiceRestartHelper;
import cn.jpush.android.service.PushService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PushUtils {
    /** The action that a push service declares in its intent filter. */
    public static final String ACTION_PUSH_SERVICE = "cn.jpush.android.intent.PushService";

    public static int getCommand(byte[] data) {
        try {
            return Integer.parseInt(new String(data, Charset.forName("UTF-8")).split("\t")[0]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static void handleErrorMessage(Context context, String tag, String prefix, byte[] data) {
        Logger.warn("PushUtils", prefix + "server error: " + new String(data, Charset.forName("UTF-8")));
    }

    /** Stopped by register, the service is started again a day later; else at its interval. */
    public static void updateServiceState(Context context) {
        ServiceRestartHelper.restart(context, true, PushService.restartMode,
                ConnectingHelper.isServiceStopedByRegister() ? 86400000L : PushService.restartInterval,
                PushService.restartTarget);
    }

    public static List<ComponentName> getPushServiceComponents(Context context) {
        List<ComponentName> components = new ArrayList<ComponentName>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent(ACTION_PUSH_SERVICE), 0)) {
            components.add(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        }
        return components;
    }
}

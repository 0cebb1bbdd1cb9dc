// Stand-in for the push SDK's stored state, kept in SharedPreferences: the registration id, the
// check type of the last refused register, and the last time the push services were started.
package cn.jpush.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isRegistered() {
        return getRegistrationId() != null;
    }

    public static String getRegistrationId() {
        return prefs.getString("registration_id", null);
    }

    public static void setRegistrationId(String id) {
        prefs.edit().putString("registration_id", id).apply();
    }

    public static int getRegisterCheckType() {
        return prefs.getInt("register_check_type", 0);
    }

    public static void setRegisterCheckType(int checkType) {
        prefs.edit().putInt("register_check_type", checkType).apply();
    }

    public static long getLastServiceStartTime() {
        return prefs.getLong("last_service_start", -1L);
    }

    public static void setLastServiceStartTime(long seconds) {
        prefs.edit().putLong("last_service_start", seconds).apply();
    }
}

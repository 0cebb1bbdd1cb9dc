// Stand-in for the game engine's platform helper: it keeps the sdk and the activity for the
// engine's side and hands what the game script would get to the log.
package com.drararix.x3dgame.lib;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class PlatformHelper {
    private static IQdSDKAbstract sdk;
    private static Activity activity;

    public static void init(IQdSDKAbstract platformSdk, Activity gameActivity) {
        sdk = platformSdk;
        activity = gameActivity;
    }

    public static IQdSDKAbstract getSdk() {
        return sdk;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void loginResult(int state, String username, String password, String error, String[] values) {
        Log.i("PlatformHelper", "loginResult " + state + " " + Arrays.toString(values));
    }
}

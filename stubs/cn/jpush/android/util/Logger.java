// Stand-in for the push SDK's logger: to android.util.Log under the caller's tag. The calls that
// carry no text log nothing.
package cn.jpush.android.util;

import android.util.Log;

public class Logger {
    public static void verbose() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn() {
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error() {
    }

    public static void exception() {
    }
}

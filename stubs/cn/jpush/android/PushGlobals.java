// Stand-in for the push SDK's globals: the connection state last sent, and the push server's
// lookup address, a setting (system property push.sis) that a run points at this machine.
package cn.jpush.android;

import cn.jpush.android.service.ConnectionState;

public class PushGlobals {
    public static volatile ConnectionState status = ConnectionState.DISCONNECTED;

    public static String sisAddress() {
        return System.getProperty("push.sis", "127.0.0.1:7000");
    }
}

// Stand-in for the push SDK's service: when started it runs one ConnectionTask at a time on a
// thread of its own, a ServiceRestarter, and a restart alarm; its handler drives the rest.
package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.PushPrefs;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.util.Logger;

public class PushService extends Service {
    public static int restartMode = AlarmManager.RTC;
    public static long restartInterval = 10 * 60 * 1000L;
    public static Class<?> restartTarget = PushService.class;
    ConnectionState state = ConnectionState.DISCONNECTED;
    RequestManager requestManager;
    private PushServiceHandler handler;
    ConnectionTask task;
    private boolean stopped;

    @Override
    public void onCreate() {
        super.onCreate();
        PushPrefs.init(this);
        restartTarget = getClass();
        handler = new PushServiceHandler(this);
        requestManager = new RequestManager(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.sendEmptyMessage(1004);
        handler.sendEmptyMessage(1022);
        handler.sendEmptyMessage(1002);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        setConnectionEnabled(this, false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A push message that the connection delivered. */
    public void onPushMessage(int id, String title, String content) {
    }

    void checkConnection() {
        if (task == null && !stopped) {
            task = new ConnectionTask(this, handler, true);
            new Thread(task).start();
        }
    }

    /** Logged in. */
    static void onLoggedIn(PushService service, long handle) {
        service.state = ConnectionState.CONNECTED;
        ConnectingHelper.sendConnectionChanged(service, service.state);
    }

    /** Login refused: the registration is dropped, so the next connection registers anew. */
    static void onLoginRefused(PushService service, long handle, int code) {
        Logger.warn("PushService", "login refused " + code + " on " + handle);
        PushPrefs.setRegistrationId(null);
    }

    static void onConnectionStateChanged(PushService service, ConnectionState state) {
        ConnectingHelper.sendConnectionChanged(service, state);
    }

    /** Starts (true) or stops (false) the connection. */
    static void setConnectionEnabled(PushService service, boolean start) {
        service.stopped = !start;
        if (start) {
            service.checkConnection();
        } else if (service.task != null) {
            service.task.stop();
        }
    }

    /** Closed: reconnects later unless stopped. */
    static void onConnectionClosed(PushService service, long handle) {
        service.task = null;
        service.state = ConnectionState.DISCONNECTED;
        ConnectingHelper.sendConnectionChanged(service, service.state);
        if (!service.stopped) service.handler.sendEmptyMessage(1006);
    }

    static void restartServices(PushService service) {
        new Thread(new ServiceRestarter(service, restartInterval / 1000)).start();
    }

    /** The server's value code 2. */
    static void onServerValue(PushService service, long handle) {
        Logger.info("PushService", "server value 2 on " + handle);
    }
}

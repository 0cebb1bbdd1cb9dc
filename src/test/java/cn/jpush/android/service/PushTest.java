/*
 * Drives the push SDK's service inside Robolectric against a local PushServer: each test boots the
 * app so its receiver starts the service, waits for the connection state, then has the server
 * drop, push, refuse or answer, and checks registration, notifications and log lines. The paused
 * main looper only runs when a helper idles it; await polls while idling, and later moves the
 * clock so delayed reconnects and checks fire. The test sits in the SDK's service package and
 * reaches the service's task, requestManager and ConnectionTask.connHandle directly.
 */
package cn.jpush.android.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.PushGlobals;
import cn.jpush.android.PushPrefs;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.protocol.common.message.PushMessage;
import cn.jpush.protocol.common.message.ValueMessage;
import cn.jpush.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's push service against the push server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;
    private ServiceController<com.drararix.x3dgame.PushService> controller;
    private PushService service;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; its address goes into the push.sis property,
        // where the client looks for its server.
        server = new PushServer(0);
        System.setProperty("push.sis", server.getAddress());
        // PushGlobals.status is static and outlives a test, so it is reset before each boot;
        // otherwise connected() could pass at once.
        PushGlobals.status = ConnectionState.DISCONNECTED;
        PushPrefs.init(app);
    }

    @After
    public void stopAll() throws Exception {
        if (controller != null) controller.destroy();
        // Waits for the connection handle to clear before closing the server, so the next test
        // starts without a live connection.
        await(() -> ConnectionTask.connHandle.get() == 0);
        server.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of running posted tasks and sleeping 10 ms, about five seconds for
        // background threads to act; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String text) {
        // Substring match over every log line so far, of any tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) return true;
        return false;
    }

    private static boolean connected() {
        return PushGlobals.status == ConnectionState.CONNECTED;
    }

    private static void later(int seconds) {
        // Advances the paused main looper's clock, firing tasks delayed up to that many seconds,
        // e.g. the reconnect the tests expect after 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Boots the app: its receiver starts the push service, which is then built as started. */
    private Intent boot() {
        // Restricting the broadcast to the app's package delivers it only to the app's own
        // receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records startService, so the service is built from the recorded intent
        // and given startCommand by hand.
        controller = Robolectric.buildService(com.drararix.x3dgame.PushService.class, started).create().startCommand(0, 1);
        service = controller.get();
        return started;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aBroadcastStartsThePushService() {
        assertEquals(com.drararix.x3dgame.PushService.class.getName(), boot().getComponent().getClassName());
    }

    @Test
    public void theServiceRegistersOnceLogsInAndReconnects() throws Exception {
        boot();
        await(PushTest::connected);
        String registration = PushPrefs.getRegistrationId();
        assertNotNull(registration);
        // After the server drops the connection and the clock moves 3 seconds, the service must
        // log in again with the same registration id; the same holds after its own task is
        // stopped.
        server.dropClients();
        await(() -> !connected());
        later(3);
        await(PushTest::connected);
        assertEquals(registration, PushPrefs.getRegistrationId());
        service.task.stop();
        await(() -> !connected());
        later(3);
        await(PushTest::connected);
    }

    @Test
    public void pushesBecomeNotifications() throws Exception {
        boot();
        await(PushTest::connected);
        server.push("标题一", "内容一");
        server.push("标题二", "内容二");
        await(() -> notifications().size() == 2);
        // The first notification holds the first push, so the manager must list them in arrival
        // order.
        Notification first = notifications().get(0);
        assertEquals("标题一", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("drawable", app.getResources().getResourceTypeName(first.getSmallIcon().getResId()));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(first.getChannelId()));
        assertEquals("内容一", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.drararix.x3dgame.X3DGameActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        // This PushMessage must replace the first notification in place rather than add a third,
        // and the service must then log its answer to the server.
        server.send(new PushMessage(3, 0, "1", "标题三", "内容三"));
        await(() -> "标题三".equals(notifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(2, notifications().size());
        await(() -> logged(" answered"));
    }

    @Test
    public void otherServerMessagesAreHandledOrSkipped() throws Exception {
        boot();
        await(PushTest::connected);
        server.send(new ValueMessage(0, "2"));
        await(() -> logged("server value 2"));
        // An error code from the server must only be logged; a refused response logs its code and
        // message joined, as in 7refused.
        server.send(new PushMessage(100, 0, "bad request"));
        await(() -> logged("server error: 100"));
        PushMessage refused = new PushMessage(3, 0, "5", "t", "c");
        refused.responseCode = 7;
        refused.responseMessage = "refused";
        server.send(refused);
        await(() -> logged("7refused"));
        // A request sent through requestManager must log a timeout once the clock moves 10
        // seconds, without dropping the connection or showing anything.
        service.requestManager.send(ConnectionTask.connHandle.get(), new PushMessage(9, PushMessage.nextRid()));
        later(10);
        await(() -> logged(" timed out"));
        assertTrue(notifications().isEmpty() && connected());
    }

    @Test
    public void aRefusedRegisterClosesAndADailyCheckStopsTheService() throws Exception {
        // registerRefusal steers the server: with 0 the service ends its task but keeps running
        // unregistered; with 86400 the next attempt stops the service and ConnectingHelper reports
        // a stop by register; with -1 it connects and the register check type is 0.
        server.registerRefusal = 0;
        boot();
        await(() -> logged("register refused") && service.task == null);
        later(1);
        assertFalse(PushPrefs.isRegistered() || shadowOf(service).isStoppedBySelf());
        server.registerRefusal = 86400;
        later(3);
        await(() -> service.task == null);
        later(1);
        assertTrue(shadowOf(service).isStoppedBySelf() && ConnectingHelper.isServiceStopedByRegister());
        server.registerRefusal = -1;
        later(3);
        await(PushTest::connected);
        assertEquals(0, PushPrefs.getRegisterCheckType());
    }

    @Test
    public void aRefusedLoginClosesAndRegistersAnew() throws Exception {
        // A stored registration id the server doesn't know is refused at login with 1012; after 3
        // seconds the service registers again and gets a new id.
        PushPrefs.setRegistrationId("unknown");
        boot();
        await(() -> logged("login refused 1012"));
        later(3);
        await(PushTest::connected);
        assertNotEquals("unknown", PushPrefs.getRegistrationId());
    }

    @Test
    public void hostPortTakesOnlyAValidAddress() throws Exception {
        HostPort host = new HostPort("10.0.0.1:7000");
        assertEquals("10.0.0.1", host.ip);
        assertEquals(7000, host.port);
        // Each must throw: no port, an octet over 255, a non-numeric port, port 0.
        for (String bad : new String[] {"10.0.0.1", "10.0.0.256:7000", "10.0.0.1:port", "10.0.0.1:0"}) {
            try {
                new HostPort(bad);
                fail(bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void theRestarterStartsThePushServicesOutsideItsWindow() {
        PushService service = Robolectric.buildService(com.drararix.x3dgame.PushService.class).create().get();
        // The first run starts the push service; a second run straight after must start nothing.
        new ServiceRestarter(service, 600).run();
        assertEquals(com.drararix.x3dgame.PushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        new ServiceRestarter(service, 600).run();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theHandlerHandsItsCodesToTheService() throws Exception {
        boot();
        await(PushTest::connected);
        PushServiceHandler handler = new PushServiceHandler(service);
        // The test expects 1005 to disconnect with no reconnect even after 3 seconds, 1004 to
        // connect again and 1003 to stop the service.
        handler.sendEmptyMessage(1005);
        await(() -> !connected());
        later(3);
        assertFalse(connected());
        handler.sendEmptyMessage(1004);
        await(PushTest::connected);
        handler.sendEmptyMessage(1003);
        later(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

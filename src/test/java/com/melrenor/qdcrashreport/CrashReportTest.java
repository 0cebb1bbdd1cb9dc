/*
 * Tests QDCrashReport and UploadLog against a local ReportServer that stores each upload it
 * receives as a numbered folder of files inside a temporary folder. QDCrashReport.init installs an
 * uncaught-exception handler that saves a report under the app's external crash folder. A later
 * init uploads the saved reports in the background and deletes the ones the server accepted. The
 * tests simulate a crash through the installed handler, then poll until the crash folder is empty
 * before they read the uploaded files.
 */
package com.melrenor.qdcrashreport;

import android.app.Application;

import com.pritenix.reportlib.ParamBuilder;
import com.pritenix.reportlib.UploadLog;
import com.pritenix.server.ReportServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** QDCrashReport and UploadLog against the report server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Shared by every test: a simulated crash adds one entry here, and a successful upload removes
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File reports = new File(app.getExternalFilesDir(null), "crash");
    private ReportServer server;
    private File uploads;

    @Before
    public void startServer() throws Exception {
        // A fresh folder per test, so each test reads its uploads as folders 1, 2, … in the order
        // they arrive.
        uploads = temp.newFolder();
        server = new ReportServer(0, uploads);
        // Clears any handler that an earlier test's init left installed, so crash() only works
        // after this test's own init.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about five seconds), then asserts, so a background
        // upload that never finishes fails the test instead of hanging it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private void crash() {
        // Calls the handler directly instead of throwing, so the test thread survives; if no
        // handler is installed this throws NullPointerException.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    }

    private void clientLog() throws Exception {
        File log = new File(app.getExternalFilesDir(null), "log/game.log");
        log.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(log)) {
            out.write("client line");
        }
    }

    @Test
    public void aCrashIsSavedUploadedAndRemoved() throws Exception {
        final Throwable[] before = new Throwable[1];
        // Installed before init; the check on before[0] proves QDCrashReport passes the crash on
        // to the handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> before[0] = error);
        QDCrashReport.init(app);
        QDCrashReport.setServerUrl(server.getUrl());
        assertEquals(server.getUrl(), QDCrashReport.getServerUrl(null));
        crash();
        assertEquals("boom", before[0].getMessage());
        assertEquals(1, reports.list().length);
        // The second init finds the saved report and uploads it on another thread, hence the
        // await.
        QDCrashReport.init(app);
        await(() -> reports.list().length == 0);
        File upload = new File(uploads, "1");
        assertEquals("com.gy.game", read(new File(upload, "package")));
        assertEquals("1.0.5", read(new File(upload, "version")));
        assertTrue(new File(upload, "device").isFile() && new File(upload, "android").isFile());
        String crashLog = read(new File(upload, "crashlog"));
        assertTrue(crashLog, crashLog.contains("package: com.gy.game") && crashLog.contains("IllegalStateException: boom"));
    }

    @Test
    public void eachFlagAddsItsFileAndOnlyIt() throws Exception {
        clientLog();
        QDCrashReport.setServerUrl(server.getUrl());
        QDCrashReport.init(app, true, false, false);
        crash();
        // Both crashes use the same flags, so only the uploading init differs: upload 1 has the
        // client log and no crashlog, and upload 2 the reverse, showing that the first flag adds
        // crashlog and the third adds the client log.
        QDCrashReport.init(app, false, false, true);
        await(() -> reports.list().length == 0);
        assertEquals(new HashSet<String>(Arrays.asList("package", "version", "device", "android", "clientlog_game.log")),
                new HashSet<String>(Arrays.asList(new File(uploads, "1").list())));
        QDCrashReport.init(app, true, false, false);
        crash();
        QDCrashReport.init(app, true, false, false);
        await(() -> reports.list().length == 0);
        assertFalse(Arrays.asList(new File(uploads, "2").list()).contains("clientlog_game.log"));
        assertTrue(new File(uploads, "2/crashlog").isFile());
    }

    /** Uploads a field to url with UploadLog; gives "finish" or "error: ...". */
    private static String upload(String url) throws Exception {
        final BlockingQueue<String> result = new LinkedBlockingQueue<String>();
        ParamBuilder params = new ParamBuilder();
        params.getParamString().put("field", "value");
        UploadLog.setServerUrl(url);
        new UploadLog(params, new UploadLog.UploadResult() {
            @Override
            public void onFinish(String message) {
                result.add("finish");
            }

            @Override
            public void onError(String errorMessage) {
                result.add("error: " + errorMessage);
            }
        }).start();
        // Waits up to 10 s for a callback from UploadLog's thread and gives null if none came.
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void uploadLogFinishesOnlyOnTheAnswerOne() throws Exception {
        assertEquals("finish", upload(server.getUrl()));
        assertEquals("value", read(new File(uploads, "1/field")));
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // Answers 200 with a one-byte body, 0, which UploadLog passes to onError as the
            // message.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('0');
            exchange.close();
        });
        other.start();
        assertEquals("error: 0", upload("http://127.0.0.1:" + other.getAddress().getPort() + "/"));
        other.stop(0);
        // With the report server stopped, the connection fails, and that also ends in onError.
        server.stop();
        assertTrue(upload(server.getUrl()).startsWith("error: "));
    }

    @Test
    public void aReportIsKeptWhenTheUploadFails() throws Exception {
        QDCrashReport.init(app);
        crash();
        // Stopping the server before the second init makes its upload fail; the report must stay
        // in the folder, and the last fwindlog message must say so.
        server.stop();
        QDCrashReport.setServerUrl(server.getUrl());
        QDCrashReport.init(app);
        await(() -> !ShadowLog.getLogsForTag("fwindlog").isEmpty()
                && ShadowLog.getLogsForTag("fwindlog").get(ShadowLog.getLogsForTag("fwindlog").size() - 1).msg.startsWith("report kept"));
        assertEquals(1, reports.list().length);
    }
}

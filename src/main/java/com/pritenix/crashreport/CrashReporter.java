/*
 * Records uncaught exceptions as report folders and sends them on a later start. init builds a
 * reporter, installs it as the default handler and uploads whatever folders earlier crashes left.
 * uncaughtException writes crash.log (time, package, version, stack trace) and, if asked, a logcat
 * dump into crash/<millis>/ under the external files path, then passes the error to the handler
 * installed before. The three flags decide what is captured or attached, and version and pkgName
 * feed both the writing side and the sending side.
 */
package com.pritenix.crashreport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melrenor.process.ReadLogs;
import com.pritenix.reportlib.ParamBuilder;
import com.pritenix.reportlib.UploadLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Saves an uncaught exception as a report in the app's external files folder (crash/<time>/),
 * then hands it on to the handler before; init sends each saved report with UploadLog and
 * removes it once the server has taken it.
 */
public class CrashReporter extends ReadLogs implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was default before the first CrashReporter; it gets every error after the
     * report is written, so the usual crash handling still runs. It is null when there was none.
     */
    private final Thread.UncaughtExceptionHandler previous;
    private final boolean readCrashlog;
    private final boolean readLogcat;
    private final boolean readClientlog;
    /**
     * Stays empty when the package manager doesn't know pkgName, so reports then carry an empty
     * version.
     */
    private String version = "";

    private CrashReporter(Context context, Boolean readCrashlog, Boolean readLogcat, Boolean readClientlog) {
        super(context);
        this.readCrashlog = readCrashlog;
        this.readLogcat = readLogcat;
        this.readClientlog = readClientlog;
        try {
            version = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A later init takes the place of an earlier one instead of chaining to it.
        previous = current instanceof CrashReporter ? ((CrashReporter) current).previous : current;
    }

    public static void init(Context context, Boolean readCrashlog, Boolean readLogcat, Boolean readClientlog) {
        // The constructor reads the current default handler, so it must run before
        // setDefaultUncaughtExceptionHandler replaces it.
        CrashReporter reporter = new CrashReporter(context, readCrashlog, readLogcat, readClientlog);
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        // Only folders left by earlier crashes are sent here; a crash written later in this run
        // waits for the next init.
        reporter.uploadReports();
    }

    public static void setServerUrl(String url) {
        UploadLog.setServerUrl(url);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Each crash gets its own folder named by the current time in milliseconds, and
        // uploadReports treats each such folder as one report.
        File report = new File(externalFilePath, "crash/" + System.currentTimeMillis());
        report.mkdirs();
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String text = "time: " + new Date() + "\npackage: " + pkgName + "\nversion: " + version + "\n" + trace;
        // crash.log is written whether or not readCrashlog is set; that flag only decides whether
        // the file is attached on upload.
        copy(new ByteArrayInputStream(text.getBytes()), new File(report, "crash.log"));
        if (readLogcat) {
            try {
                // logcat -d dumps the buffered log and exits, so its output stream ends and copy
                // returns.
                Process logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
                copy(logcat.getInputStream(), new File(report, "logcat.txt"));
            } catch (IOException noLogcat) {
                UploadLog.fwindlog("no logcat: " + noLogcat);
            }
        }
        // Passing the error on last lets the report be written before the earlier handler runs,
        // which may end the process.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }

    private void uploadReports() {
        // listFiles gives null when the folder doesn't exist or can't be read; the loop then sees
        // no reports.
        File[] reports = new File(externalFilePath, "crash").listFiles();
        File[] clientLogs = new File(externalFilePath, "log").listFiles();
        for (final File report : reports == null ? new File[0] : reports) {
            ParamBuilder params = new ParamBuilder();
            params.getParamString().put("package", pkgName);
            params.getParamString().put("version", version);
            params.getParamString().put("device", Build.MODEL);
            params.getParamString().put("android", Build.VERSION.RELEASE);
            addFile(params, readCrashlog, "crashlog", new File(report, "crash.log"));
            addFile(params, readLogcat, "logcat", new File(report, "logcat.txt"));
            // Every client log in the log folder is attached to every report, each under its own
            // field, e.g. log/a.txt as clientlog_a.txt; these files are not removed after upload,
            // only the report folder is.
            for (File log : readClientlog && clientLogs != null ? clientLogs : new File[0]) {
                addFile(params, true, "clientlog_" + log.getName(), log);
            }
            new UploadLog(params, new UploadLog.UploadResult() {
                @Override
                public void onFinish(String message) {
                    // The folder's files go first because File.delete fails on a directory that
                    // isn't empty.
                    for (File file : report.listFiles()) file.delete();
                    report.delete();
                }

                @Override
                public void onError(String errorMessage) {
                    // On error the folder stays, so the next init tries it again.
                    UploadLog.fwindlog("report kept: " + errorMessage);
                }
            }).start();
        }
    }

    private static void addFile(ParamBuilder params, boolean read, String field, File file) {
        // A report without a given file, such as one written with readLogcat off, simply lacks
        // that field.
        if (read && file.isFile()) params.getParamFile().put(field, file.getPath());
    }

    private static void copy(InputStream in, File to) {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            // A failed write only logs, so the error still reaches the previous handler.
            UploadLog.fwindlog("report not written: " + e);
        }
    }
}

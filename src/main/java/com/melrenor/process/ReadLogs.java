/*
 * Captures the context, the package name and the app-specific external files directory once, at
 * construction. start and stop have empty bodies, so calling them does nothing.
 */
package com.melrenor.process;

import android.content.Context;
import android.os.Environment;

public class ReadLogs {

    /**
     * Resolved once when the class loads and shared by every instance.
     */
    protected static String SD_ROOT = Environment.getExternalStorageDirectory()
            .getPath();
    protected String pkgName = "";
    protected String externalFilePath = "";
    Context mContext;
    ReadLogs self;

    public ReadLogs(Context context) {
        mContext = context;
        pkgName = context.getPackageName();
        externalFilePath = mContext.getExternalFilesDir(null).getAbsolutePath();
    }

    public void start() {
    }

    public void stop() {
    }
}

/*
 * Static facade that forwards crash-reporting setup to CrashReporter and gets or sets the upload
 * URL through it and UploadLog.
 */
package com.melrenor.qdcrashreport;

import android.content.Context;

import com.pritenix.crashreport.CrashReporter;
import com.pritenix.reportlib.UploadLog;

public class QDCrashReport {
    
    public static void init(Context _context){
        // The one-argument form turns on all three log sources.
        init(_context, true, true, true);
    }

    public static void init(Context _context, Boolean isReadCrashlog, 
        Boolean isReadLogcat,
        Boolean isReadClientlog) {
    	CrashReporter.init(_context, isReadCrashlog, isReadLogcat, isReadClientlog);
    }
    
    public static void setServerUrl(String _url){
        CrashReporter.setServerUrl(_url);
    }
    public static String getServerUrl(String _url){
        return   UploadLog.getServerUrl();
    }
}

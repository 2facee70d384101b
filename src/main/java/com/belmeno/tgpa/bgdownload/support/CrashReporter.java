/*
 * Sends crash-report calls to the log: init writes the package name and debug flag at debug level,
 * and report writes the exception's full stack trace at error level.
 */
package com.belmeno.tgpa.bgdownload.support;

import android.app.Application;
import android.util.Log;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Plain stand-in for the crash report service: it logs what it is handed.
 */
public class CrashReporter {
    private static final String TAG = "TGPA-CrashReporter";

    public static void init(Application application, boolean debug) {
        LogUtil.d(TAG, "[init]: " + application.getPackageName() + " debug: " + debug);
    }

    public static void report(Exception e) {
        LogUtil.e(TAG, Log.getStackTraceString(e));
    }
}

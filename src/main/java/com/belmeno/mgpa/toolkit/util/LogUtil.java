/*
 * Thin static forwarding to android.util.Log at debug, warning and error levels, each taking a tag
 * and a message.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

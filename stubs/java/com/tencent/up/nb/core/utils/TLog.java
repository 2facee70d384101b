package com.tencent.up.nb.core.utils;

import android.util.Log;

/**
 * Stand-in for the outside logger TLog: only the member VideoPlayActivity calls, written
 * through android.util.Log.
 */
public class TLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

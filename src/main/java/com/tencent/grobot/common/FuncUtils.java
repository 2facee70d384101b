/*
 * Writes a report string that the caller has built to the info log unchanged; nothing here parses
 * it or sends it.
 */
package com.tencent.grobot.common;

import android.util.Log;

/**
 * Report helper of the video screen. The event JSON (eventType, itemId) built by the caller is
 * written to the log under TAG.
 */
public class FuncUtils {
    private static final String TAG = "FuncUtils";

    public static void reportLog(String json) {
        Log.i(TAG, json);
    }
}

package com.tencent.gcloud.plugin;

import android.util.Log;

/**
 * Stand-in for GCloud's plug-in loader, which MainActivity reaches by reflection to load each plug-in's
 * native library. Plain stand-in: the plug-in libraries belong to GCloud's SDKs and are not part of this
 * build, so it only logs each name it is asked for.
 */
public class PluginUtils {
    public static void loadLibrary(String name) {
        Log.i("PluginUtils", "loadLibrary " + name);
    }
}

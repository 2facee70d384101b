/*
 * Wraps one PackageManager lookup and turns a missing package into null.
 */
package com.tencent.wx.gamelive.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up installed apps.
 */
public class PackageMgrHelper {

    /** The version name of an installed package, or null when it is not installed. */
    public static String getAppVersion(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; versionName itself can also be null when the
            // package declares none.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

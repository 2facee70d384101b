/*
 * Builds a package: URI for this app so that the settings app opens the app's details page. If
 * starting that page fails, the general settings page opens as a fallback, but only when
 * forcePopUp is set.
 */
package com.tencent.KiHan.Perm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Opens this app's page in the system settings, where the player turns denied permissions on.
 */
public class PermissionSettingPage {
    public static final String TAG = "PermissionSettingPage";

    /**
     * forcePopUp: when the app's own page can't be opened, the general settings page opens instead.
     */
    public static void start(Activity activity, boolean forcePopUp) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "app settings page failed: " + e);
            if (forcePopUp) {
                // This second start has no try of its own, so if it also fails the exception
                // reaches the caller.
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }
}

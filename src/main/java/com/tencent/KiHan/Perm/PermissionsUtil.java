/*
 * Runs a runtime permission request for a PermissionListener and routes the system's answer back
 * to it. requestPermission registers the listener, answers at once if everything is already
 * granted, and otherwise asks the system. The activity must forward its onRequestPermissionsResult
 * here, where the listener is found again by its permission key and told the outcome.
 */
package com.tencent.KiHan.Perm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionsUtil {

    public static final String TAG = "PermissionsUtil";

    public static int PERMISSION_REQUEST_CODE = 64;


    public static void requestPermission(Activity activity, PermissionListener listener){
        if(listener == null){
            Log.e(TAG, "listener is null");
            return;
        }
        // Registered before any callback so the later result can find it by key;
        // PermissionCallBack removes it again.
        listener.StartListen();
        if (hasPermission(activity.getApplicationContext(),listener.permissions)){
            listener.PermissionCallBack(true);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActivityCompat.requestPermissions(activity, listener.permissions, PERMISSION_REQUEST_CODE);
        }else {
            // Below API level 23 there is no runtime request, so missing permissions count as
            // denied.
            listener.PermissionCallBack(false);
        }
        return;
    }
    public static boolean CheckPermDeniedAlways(Activity act, String... perms){
        // Returns true only when no listed permission would show a rationale; an empty list gives
        // false.
        if (perms.length == 0){
            return false;
        }
        perms = PermissionListener.FormatPref(perms);

        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, perm) )
            {
                return false;
            }
        }
        // if we reach here means all the permissions have disabled the alert
        return true;
    }

    public static boolean hasPermission(Context context, String... perms) {
        if (perms.length == 0){
            return false;
        }
        perms = PermissionListener.FormatPref(perms);
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(int... grantArray) {
        // An empty result array, as for a cancelled request, counts as not granted.
        if (grantArray.length == 0) {
            return false;
        }
        for (int i : grantArray) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = PermissionListener.GetListener(permissions);

        if (listener == null) {
            return;
        }

        // A different request code also ends the listener, with a denial.
        if (requestCode == PERMISSION_REQUEST_CODE && isGranted(grantResults) && hasPermission(context, permissions)) {
            listener.PermissionCallBack(true);
        } else {
            listener.PermissionCallBack(false);
        }
    }

}

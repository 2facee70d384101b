package com.tencent.gcloud.dolphin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for GCloud's update library: installAPK hands the downloaded package to the system's package
 * installer. Returns 0 when the installer was started, -1 when the file is missing or nothing could
 * start.
 */
public class CuIIPSMobile {
    public static int installAPK(String path, Context context) {
        File apk = new File(path);
        if (!apk.isFile()) {
            Log.e("CuIIPSMobile", "installAPK: no file " + path);
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("CuIIPSMobile", "installAPK: " + e);
            return -1;
        }
        return 0;
    }
}

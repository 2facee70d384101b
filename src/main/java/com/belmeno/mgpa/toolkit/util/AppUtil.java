/*
 * Holds the application context set by init and answers process and storage questions from it.
 * init must run before isMainProcess, which uses the context without a null check, while
 * getTGPAPreDownloadDir returns null until then.
 */
package com.belmeno.mgpa.toolkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.List;

public class AppUtil {
    private static Context sContext;

    public static void init(Context context) {
        // Keeping the application context, not the one passed in, avoids holding on to an
        // activity.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 当前进程名等于包名即为主进程
     */
    public static boolean isMainProcess() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return sContext.getPackageName().equals(info.processName);
                }
            }
        }
        // A null process list, or no entry with this process's pid, counts as the main process.
        return true;
    }

    /**
     * 预下载文件存放目录，未初始化时为 null
     */
    public static String getTGPAPreDownloadDir() {
        return sContext == null ? null : new File(sContext.getFilesDir(), "TGPA/PreDownload").getPath();
    }
}

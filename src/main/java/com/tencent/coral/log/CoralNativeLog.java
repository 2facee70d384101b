/*
 * Routes logging calls from CoralLog to the native manager and tracks upload listeners. Each level
 * method tags the message with its level and the calling thread's name, and the overloads taking a
 * Throwable append its stack trace after a newline. An upload registers its listener under the
 * serial the native call returns; callUploadResult later looks it up, calls it and drops it. Both
 * upload methods are synchronized on the class, so the listener map is only touched under that
 * lock.
 */
package com.tencent.coral.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class CoralNativeLog{

    /**
     * Created on the first upload; an entry is removed once its result has been delivered. Used
     * only inside the two synchronized methods below.
     */
    private static Map<Long, CoralLog.OnResultListener> listenerMap;

    public static void enableConsoleLog(boolean enable){
        CoralLogNativeManager.enableConsoleLog(enable);
    }

    public static void flush(){
        CoralLogNativeManager.flush();
    }

    public static void setLogLevel(LogLevel level){
        CoralLogNativeManager.setLogLevel(level);
    }

    public static String getMergeFile(String[] dateList){
        return CoralLogNativeManager.getMergeFile(dateList);
    }

    public static String getLastDaysFile(int beforeDays){
        return CoralLogNativeManager.getLastDaysFile(beforeDays);
    }

    public static String getWritingFile(){
        return CoralLogNativeManager.getWritingFile();
    }

    public static boolean decompressFile(String inputPath, String outPath){
        return CoralLogNativeManager.decompressFile(inputPath, outPath);
    }

    public static void v(String TAG, String message){
        // The thread name is read here on the caller's thread, so it names the thread that logged
        // rather than any thread native code writes on.
        CoralLogNativeManager.write(LogLevel.kVerbose, TAG, message, Thread.currentThread().getName());
    }

    public static void v(String TAG, String message, Throwable pThrowable){
        CoralLogNativeManager.write(LogLevel.kVerbose, TAG, appendStackTrace(message,
                pThrowable), Thread.currentThread().getName());
    }

    public static void d(String TAG, String message){
        CoralLogNativeManager.write(LogLevel.kDebug, TAG, message, Thread.currentThread().getName());
    }

    public static void d(String TAG, String message, Throwable pThrowable){
        CoralLogNativeManager.write(LogLevel.kDebug, TAG, appendStackTrace(message,
                pThrowable), Thread.currentThread().getName());
    }

    public static void i(String TAG, String message){
        CoralLogNativeManager.write(LogLevel.kInfo, TAG, message, Thread.currentThread().getName());
    }

    public static void i(String TAG, String message, Throwable pThrowable){
        CoralLogNativeManager.write(LogLevel.kInfo, TAG, appendStackTrace(message,
                pThrowable), Thread.currentThread().getName());
    }

    public static void w(String TAG, String message){
        CoralLogNativeManager.write(LogLevel.kWarning, TAG, message, Thread.currentThread().getName());
    }

    public static void w(String TAG, String message, Throwable pThrowable){
        CoralLogNativeManager.write(LogLevel.kWarning, TAG, appendStackTrace(message,
                pThrowable), Thread.currentThread().getName());
    }

    public static void e(String TAG, String message){
        CoralLogNativeManager.write(LogLevel.kError, TAG, message, Thread.currentThread().getName());
    }

    public static void e(String TAG, String message, Throwable pThrowable){
        CoralLogNativeManager.write(LogLevel.kError, TAG, appendStackTrace(message,
                pThrowable), Thread.currentThread().getName());
    }

    /**
     * Returns "main" for a process name with no colon, the part after the colon for a name like
     * "app:remote", and otherwise the pid as text. For example, pid 1234 with a name containing
     * two colons gives "1234". Any exception while querying the activity manager, such as
     * iterating a null process list, is printed and also yields the pid.
     */
    private static String getProcessName(Context pContext){

        int processId = android.os.Process.myPid();
        String processName = String.valueOf(processId);
        try{
            ActivityManager activityManager =
                    (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
            for(ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()){
                if(appProcess.pid == processId){
                    String fullName = appProcess.processName;
                    if(!TextUtils.isEmpty(fullName)){
                        // split drops trailing empty strings, so "app:" gives a single element and
                        // maps to "main".
                        String[] splits = fullName.split(":");
                        if(splits.length == 1){
                            return "main";
                        }
                        if(splits.length == 2){
                            processName = splits[1];
                            return processName;
                        }
                    }
                }
            }
            return processName;
        }catch(Throwable pThrowable){
            pThrowable.printStackTrace();
        }
        return processName;
    }

    private static String appendStackTrace(String message, Throwable pThrowable){

        // Log.getStackTraceString returns an empty string for a null throwable or one caused by
        // UnknownHostException, leaving the message followed by a bare newline.
        return message + "\n" + Log.getStackTraceString(pThrowable);
    }

    public static synchronized void uploadLogFile(boolean isAuto, String appId, String openId,
            String system, String channel, String fileName, String desc, String files, final CoralLog.OnResultListener listener){
        // A null appId, channel, fileName or desc becomes an empty string before crossing to
        // native code; openId, system and files are passed as given.
        long serial = CoralLogNativeManager.uploadLogFile(isAuto, appId == null ? "" : appId,
                openId, system,
                channel == null ? "" : channel, fileName == null ? "" : fileName,
                desc == null ? "" : desc,
                files);
        // The listener is stored only after the native call returns; the class lock held until then
        // makes a result reported from another thread wait for this put.
        if (listenerMap == null) listenerMap = new HashMap<>();
        // If a serial repeats, the new listener replaces the earlier one, which then never
        // receives a result.
        listenerMap.put(serial, listener);
    }

    public static synchronized void callUploadResult(long pSerial, int pResult, String pFileName) {
        // A result that arrives before any upload has created the map is ignored, as is one whose
        // serial has no entry.
        if (listenerMap == null) return;
        CoralLog.OnResultListener listener = listenerMap.get(pSerial);
        if (listener != null) {
            // The listener runs while the class lock is held, so other uploads and results wait
            // until it returns. The entry is removed only after onResult, so if onResult throws,
            // it stays in the map.
            listener.onResult(pResult, pFileName);
            listenerMap.remove(pSerial);
        }
    }
}

package com.tencent.coral.log;

/**
 * 日志管理相关接口。
 *
 */
public class CoralLog{

    /**
     * 上传回调。
     */
    public interface OnResultListener{

        /**
         * 上传结果回调。
         * @param pCode       结果码。
         * @param pResultFile 结果信息。
         */
        void onResult(int pCode, String pResultFile);
    }

    /**
     * 设置是否打印到控制台。
     * @param enable 是否开启控制台打印。
     */
    public static void enableConsoleLog(boolean enable){
        // Like every method here, this calls into native code, so CoralManager.init must have
        // loaded the library first.
        CoralNativeLog.enableConsoleLog(enable);
    }

    /**
     * 设置运行打印级别。
     * @param pLevel 日志级别。
     */
    public static void setLogLevel(LogLevel pLevel){
        CoralNativeLog.setLogLevel(pLevel);
    }

    /**
     * 获取日志合并文件。
     * @param dateList 日期集合。
     */
    public static String getMergeFile(String[] dateList){
        // The merged file is built natively and its path is returned as given.
        return CoralNativeLog.getMergeFile(dateList);
    }

    /**
     * 获取最近日志合并文件。
     * @param beforeDays 天数。
     */
    public static String getLastDaysFile(int beforeDays){
        return CoralNativeLog.getLastDaysFile(beforeDays);
    }

    /**
     * 立即刷新日志到文件。
     */
    public static void flushFileLog(){
        CoralNativeLog.flush();
    }

    /**
     * verbose级别打印。
     */
    public static void v(String TAG, String message){
        // The overloads that take a Throwable append its stack trace on a new line after the
        // message.
        CoralNativeLog.v(TAG, message);
    }

    /**
     * verbose级别打印。
     */
    public static void v(String TAG, String message, Throwable pThrowable){
        CoralNativeLog.v(TAG, message, pThrowable);
    }

    /**
     * debug级别打印。
     */
    public static void d(String TAG, String message){
        CoralNativeLog.d(TAG, message);
    }

    /**
     * debug级别打印。
     */
    public static void d(String TAG, String message, Throwable pThrowable){
        CoralNativeLog.d(TAG, message, pThrowable);
    }

    /**
     * info级别打印。
     */
    public static void i(String TAG, String message){
        CoralNativeLog.i(TAG, message);
    }

    /**
     * info级别打印。
     */
    public static void i(String TAG, String message, Throwable pThrowable){
        CoralNativeLog.i(TAG, message, pThrowable);
    }

    /**
     * warning级别打印。
     */
    public static void w(String TAG, String message){
        CoralNativeLog.w(TAG, message);
    }

    /**
     * warning级别打印。
     */
    public static void w(String TAG, String message, Throwable pThrowable){
        CoralNativeLog.w(TAG, message, pThrowable);
    }

    /**
     * error级别打印。
     */
    public static void e(String TAG, String message){
        CoralNativeLog.e(TAG, message);
    }

    /**
     * error级别打印。
     */
    public static void e(String TAG, String message, Throwable pThrowable){
        CoralNativeLog.e(TAG, message, pThrowable);
    }


    /**
     * 手动上传日志文件。
     * @param appId    接入方业务标识。
     * @param openId   用户账号。
     * @param channel  设备标识。
     * @param desc     附加信息。
     * @param fileList 需上传的日志文件路径。
     * @param listener 上传结果回调。
     */
    public static void uploadFile(String appId, String openId, String channel, String desc,
            String fileList, OnResultListener listener){
        // A manual upload passes an empty file name, desc as the description and fileList as the
        // file list.
        CoralNativeLog.uploadLogFile(false, appId, openId, "android",
                channel, "", desc, fileList, listener);
    }

    /**
     * 自动上传日志。
     *
     * @param appId    接入方业务标识。
     * @param openId   用户账号。
     * @param channel  设备标识。
     * @param desc     日志筛选条件。
     * @param userData 附加信息,可以为null。
     * @param listener 上传结果回调。
     */
    public static void autoUploadFile(String appId, String openId, String channel, String desc,
            String userData, OnResultListener listener){
        // The current time in milliseconds is sent as the file list. desc goes into the file name
        // slot and userData into the description slot.
        String selectedFile = "" + System.currentTimeMillis();
        CoralNativeLog.uploadLogFile(true, appId, openId, "android",
                channel, desc, userData, selectedFile, listener);
    }

}

/*
 * Java side of the native logging bridge. Its public wrappers turn LogLevel values into integer
 * codes before calling the private native methods with the same names. Upload results carry a
 * serial and are forwarded to CoralNativeLog, which finds the listener stored under that serial.
 */
package com.tencent.coral.log;

class CoralLogNativeManager{

    /**
     * 设置运行打印级别。
     * @param pLevel 日志级别。
     */
    public static void setLogLevel(LogLevel pLevel){
        setLogLevel(pLevel.getCode());
    }


    /**
     * 写日志。
     * @param pLevel      日志级别。
     * @param pTag        打印日志标签。
     * @param pLog        日志内容。
     * @param pThreadName 打印日志的线程名。
     */
    public static void write(LogLevel pLevel, String pTag, String pLog, String pThreadName){
        write(pLevel.getCode(), pTag, pLog, pThreadName);
    }

    /**
     * 日志上传回调方法。
     * @param pSerial   上传对应的序列号。
     * @param pResult   结果码。
     * @param pFileName 结果信息。
     */
    private static void onNativeLogUploadCallback(long pSerial, int pResult, String pFileName){
        // The serial is matched against the value uploadLogFile returned, which CoralNativeLog
        // uses as its listener map key.
        CoralNativeLog.callUploadResult(pSerial, pResult, pFileName);
    }

    private static native void setLogLevel(int pLevel);

    public static native void enableConsoleLog(boolean enable);

    public static native String getMergeFile(String[] dateList);

    public static native String getLastDaysFile(int days);

    public static native String getWritingFile();

    public static native boolean decompressFile(String input, String output);

    public static native void flush();

    private static native void write(int pLevel, String pTag, String pLog, String pThreadName);

    /**
     * The returned serial is the key CoralNativeLog stores the listener under, so a result
     * reported with the same serial reaches that listener.
     */
    public static native long uploadLogFile(boolean isAuto, String appId, String openId,
            String system, String channel, String fileName, String desc, String files);
}

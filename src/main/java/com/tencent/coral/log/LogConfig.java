/*
 * Public, mutable settings for the native logger, handed over through CoralInitConfig. Callers
 * overwrite the defaults directly. getDefaultLogDir picks a log directory, creating it if needed.
 * getLevel maps the stored integer code back to a LogLevel.
 */
package com.tencent.coral.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LogConfig{
    public static final String CACHE_DIR_NAME = "cache";
    public static final String LOG_DIR_NAME = "log";

    /**
     * 日志级别，默认是{@link LogLevel#kVerbose}
     */
    public int level = LogLevel.kVerbose.getCode();

    /** 是否开启文件打印, 默认关闭 */
    public boolean enableLogToFile = false;

    /** 是否开启控制台打印, 默认关闭 */
    public boolean enableLogToConsole = false;

    /**
     * 缓存目录
     */
    public String cacheDir = "";

    /**
     * 存储日志的根目录。
     * 可用 {@link #getDefaultLogDir(Context, boolean)} 生成。
     */
    public String logDir = "";

    /**
     * 日志文件保留的天数。
     * 默认是{@code 7}
     */
    public int keepDay = 7;

    /**
     * 是否对log进行加密。
     * 默认是 {@code true}
     */
    public boolean encrypt = true;

    /**
     * With isSDCard set and external storage mounted, this uses the app's external "log" files
     * directory. Otherwise, or when that directory is null, it falls back to "log" under the
     * internal files directory. A failed mkdirs is not reported; the path is returned anyway.
     */
    public static String getDefaultLogDir(Context context, boolean isSDCard){
        File logFileDir;
        if(isSDCard){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && context.getExternalFilesDir(LOG_DIR_NAME) != null) {
                logFileDir = context.getExternalFilesDir(LOG_DIR_NAME);
            } else {
                logFileDir = new File(context.getFilesDir(), LOG_DIR_NAME);
            }
        } else {
            logFileDir = new File(context.getFilesDir(), LOG_DIR_NAME);

        }
        if (logFileDir != null && !logFileDir.exists()) {
            logFileDir.mkdirs();
        }
        return logFileDir.getAbsolutePath();
    }

    public LogLevel getLevel(){
        LogLevel logLevel = LogLevel.kVerbose;
        // Codes 2 to 6 map to kDebug through kFatal; any other value, such as 0 or 9, leaves
        // kVerbose.
        switch(level){
            case 2:
                logLevel = LogLevel.kDebug;
                break;
            case 3:
                logLevel = LogLevel.kInfo;
                break;
            case 4:
                logLevel = LogLevel.kWarning;
                break;
            case 5:
                logLevel = LogLevel.kError;
                break;
            case 6:
                logLevel = LogLevel.kFatal;
                break;
        }
        return logLevel;
    }

}

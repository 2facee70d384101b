package com.tencent.mars.ilink.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the live engine's logger (mars xlog): each line goes through android.util.Log and,
 * once the live engine opens the appender on its log folder, into that folder's file of the day
 * ({@code ilink_yyyyMMdd.xlog}), which the SDK's log upload sends.
 */
public class Log {
    private static Writer sAppender;

    private Log() {
    }

    public static void d(String tag, String msg) {
        write(android.util.Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        write(android.util.Log.DEBUG, tag, String.format(Locale.US, format, args));
    }

    public static void i(String tag, String msg) {
        write(android.util.Log.INFO, tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        write(android.util.Log.INFO, tag, String.format(Locale.US, format, args));
    }

    public static void w(String tag, String msg) {
        write(android.util.Log.WARN, tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        write(android.util.Log.WARN, tag, String.format(Locale.US, format, args));
    }

    public static void e(String tag, String msg) {
        write(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        write(android.util.Log.ERROR, tag, String.format(Locale.US, format, args));
    }

    /** Opens the day's log file in dir; lines logged from now on are appended to it. */
    public static synchronized void appenderOpen(String dir) {
        appenderClose();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            new File(dir).mkdirs();
            sAppender = new FileWriter(new File(dir, "ilink_" + day + ".xlog"), true);
        } catch (IOException e) {
            android.util.Log.w("xlog", "appenderOpen failed: " + e);
        }
    }

    public static synchronized void appenderFlush() {
        if (sAppender != null) {
            try {
                sAppender.flush();
            } catch (IOException e) {
                android.util.Log.w("xlog", "appenderFlush failed: " + e);
            }
        }
    }

    public static synchronized void appenderClose() {
        if (sAppender != null) {
            try {
                sAppender.close();
            } catch (IOException e) {
                android.util.Log.w("xlog", "appenderClose failed: " + e);
            }
            sAppender = null;
        }
    }

    private static synchronized void write(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
        if (sAppender != null) {
            try {
                // Each line is stored as plain text holding only the tag and the message, with no
                // time, level or thread, and it is written straight away. The real mars xlog
                // appender instead keeps its own compressed, buffered format, which needs its
                // decoder to be read.
                sAppender.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                android.util.Log.w("xlog", "write failed: " + e);
            }
        }
    }
}

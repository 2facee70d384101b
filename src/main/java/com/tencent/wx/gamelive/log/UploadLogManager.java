/*
 * Keeps a living-day mark and a set of days still to send in its own preferences file. A mark
 * still present at the next start becomes an upload. uploadLog posts a day's files on a worker
 * thread and adds the day to the pending set on failure or removes it on success, and
 * checkLogUploadStatus retries each pending day.
 */
package com.tencent.wx.gamelive.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The live logs: a mark kept while living, so that a live that ended without stopping is found at
 * the next start and its day's log sent; the upload of a day's log files to the backend; and the
 * days whose upload failed, sent again when the server allows a check.
 */
public class UploadLogManager {
    private static final String TAG = "WXGameLive.UploadLogManager";
    private static final String PREFS = "wxgamelive_log";
    /**
     * Holds the yyyyMMdd day of the live in progress; it is present at start-up only if the last
     * live never reached deleteLivingDiagnosisMark.
     */
    private static final String KEY_LIVING_MARK = "living_mark";
    private static final String KEY_PENDING_DAYS = "pending_days";

    private static volatile UploadLogManager sInstance;
    private final Context mContext;

    private UploadLogManager(Context context) {
        mContext = context;
    }

    public static UploadLogManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UploadLogManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadLogManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void markStartLivingForDiagnosis() {
        // Locale.US keeps the digits ASCII, so the same text matches the day inside log file
        // names.
        prefs().edit().putString(KEY_LIVING_MARK, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())).apply();
    }

    public void deleteLivingDiagnosisMark() {
        prefs().edit().remove(KEY_LIVING_MARK).apply();
    }

    /** A mark left from the last live means it ended abnormally: its day's log is sent unless auto upload is off. */
    public void checkLogUploadExpected(boolean disableAutoUpload) {
        String day = prefs().getString(KEY_LIVING_MARK, null);
        if (day == null) {
            return;
        }
        Log.w(TAG, "last live of " + day + " ended abnormally, disableAutoUpload: " + disableAutoUpload);
        // The mark is cleared before the upload starts, so the same day is reported only once even
        // if the upload fails; a failure is then left to the pending set.
        deleteLivingDiagnosisMark();
        if (!disableAutoUpload) {
            uploadLog(day);
        }
    }

    /** Sends the log files of the day yyyyMMdd off the calling thread; a failed day is kept for checkLogUploadStatus. */
    public void uploadLog(final String yyyyMMdd) {
        // Flushes the logger's buffer first, so the files read for today hold the latest lines.
        Log.appenderFlush();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = upload(yyyyMMdd);
                // Each thread reads, changes and writes the pending set, so locking the instance
                // keeps two days that finish together from losing one update.
                synchronized (UploadLogManager.this) {
                    // Copied because the set that SharedPreferences returns must not be changed in
                    // place.
                    Set<String> pending = new HashSet<>(prefs().getStringSet(KEY_PENDING_DAYS, new HashSet<String>()));
                    if (ok) {
                        pending.remove(yyyyMMdd);
                    } else {
                        pending.add(yyyyMMdd);
                    }
                    prefs().edit().putStringSet(KEY_PENDING_DAYS, pending).apply();
                }
            }
        }, "WXGameLive-log").start();
    }

    /** Sends again each day whose upload failed. */
    public void checkLogUploadStatus() {
        for (String day : prefs().getStringSet(KEY_PENDING_DAYS, new HashSet<String>())) {
            uploadLog(day);
        }
    }

    private boolean upload(String day) {
        File dir = new File(mContext.getExternalFilesDir(null), "wxgamelive/ilink");
        File[] files = dir.listFiles((d, name) -> name.contains(day));
        // A missing directory (null) or no matching file counts as success, which drops the day
        // from the pending set.
        if (files == null || files.length == 0) {
            Log.i(TAG, "no log of " + day);
            return true;
        }
        try {
            String openid = WXGameDataCenter.getInstance().getWxGameUserInfo().optString("openid");
            for (File file : files) {
                // One POST per file. The first IOException stops the loop and fails the whole day,
                // so with three files where the second fails, the next check re-sends all three.
                NetworkUtil.post("/cgi-bin/gamelive/uploadlog?openid=" + URLEncoder.encode(openid, "UTF-8")
                        + "&date=" + day + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"), Files.readAllBytes(file.toPath()));
            }
            Log.i(TAG, "uploaded " + files.length + " log files of " + day);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "upload log of " + day + " failed: " + e);
            return false;
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

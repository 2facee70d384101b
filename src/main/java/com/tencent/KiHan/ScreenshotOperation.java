/*
 * Watches the device's internal and external image stores and tells Unity, through the __Global
 * object's OCNativeCall method, when a new image looks like a fresh screenshot. Construction
 * starts a background handler thread and builds both observers on it; RegisterObserver must be
 * called to attach them, and unRegisterObserver detaches them. Each change triggers a query for
 * the newest image. That image is passed on only if its date taken differs from the last one seen,
 * its path contains a screenshot keyword, and it was taken within about six seconds.
 */
package com.tencent.KiHan;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ScreenshotOperation {
    private static final String TAG = "KiHanScreenshotOp";
    /**
     * Entries are matched as substrings of the lowercased file path, so an entry such as
     * screenshot already matches paths containing screenshots.
     */
    private static final String[] KEYWORDS = {
        "screenshot", "screenshots", "screen_shot", "screen_shots", "screen-shot", "screen-shots",
        "screen shot", "screen shots", "screencapture", "screen_capture", "screen-capture",
        "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏",
    };
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };

    private ContentResolver mcontentResolver = null;
    private static ScreenshotOperation Inst = null;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * Holds the date taken of the last row passed on; a later change whose newest row has the same
     * value is skipped. Both observers share it, and it is touched only on the handler thread.
     */
    private long savedDateTaken;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private ScreenshotOperation(ContentResolver contentResolver) {
        mcontentResolver = contentResolver;
        mHandlerThread = new HandlerThread("Screenshot_Observer");
        // 必须要加, 不然无法触发mInternalObserver
        mHandlerThread.start();
        // Both observers deliver onChange on this thread, so the queries below run off the thread
        // that registered them.
        mHandler = new Handler(mHandlerThread.getLooper());

        savedDateTaken = 0;
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mHandler);
    }

    /**
     * The resolver is taken only from the first call; later arguments are ignored.
     */
    public static ScreenshotOperation GetInstance(ContentResolver contentResolver) {
        if (null == Inst) {
            Inst = new ScreenshotOperation(contentResolver);
        }
        return Inst;
    }

    public void RegisterObserver() {
        mcontentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false,
                mInternalObserver);
        mcontentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mExternalObserver);
    }

    public void unRegisterObserver() {
        mcontentResolver.unregisterContentObserver(mInternalObserver);
        mcontentResolver.unregisterContentObserver(mExternalObserver);
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor mCursor = null;
        // The query below appends the limit to its sort clause, so only the newest row by date
        // added comes back.
        try {
            // 数据改变时查询数据库中最后加入的一条数据
            mCursor = mcontentResolver.query(
                    contentUri,
                    MEDIA_PROJECTIONS,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");

            if (mCursor == null) {
                return;
            }

            if (!mCursor.moveToFirst()) {
                return;
            }

            int nIndexOfData = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int nIndexOfDateTaken = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            String imagePath = mCursor.getString(nIndexOfData);
            long dateTaken = mCursor.getLong(nIndexOfDateTaken);

            // Repeated notifications for the same image return here without reaching Unity.
            if (savedDateTaken == dateTaken) {
                return;
            }
            savedDateTaken = dateTaken;
            handleMediaRowData(imagePath, dateTaken);

        } catch (Exception e) {
            Log.e(TAG, " handleMediaContentChange Exception");
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
    }

    private void handleMediaRowData(String strImagePath, long dateTaken) {
        if (checkScreenShot(strImagePath, dateTaken)) {
            Log.d(TAG, strImagePath + " " + dateTaken + " " + System.currentTimeMillis());
            // DATE_TAKEN is in milliseconds, so an image older than 5999 ms is dropped. For
            // example, an image taken at 10000 and checked at 16500 has a 6500 ms gap, which is
            // too long.
            if (System.currentTimeMillis() - dateTaken > 5999) {
                Log.w(TAG, " time is too long!");
                return;
            }

            // 向unity发送消息
            UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "screenshot: " + strImagePath);
        } else {
            Log.w(TAG, strImagePath + " " + dateTaken + " is not screenshot event");
        }
    }

    public static String readAllBytes(String AbsolutePath) {
        Log.v(TAG, "readAllBytes");
        try {
            File file = new File(AbsolutePath);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(AbsolutePath);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                boolean ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                if (ret) {
                    Log.v(TAG, "readAllBytes success");
                    return Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT); //转base64编码,Unity那边转字节流
                } else {
                    Log.v(TAG, "readAllBytes fail");
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "readAllBytes exception: " + e);
        }
        // Returns null, not an empty string as OpenMedia.readAllBytes does, when the file is
        // missing, encoding fails or anything throws.
        return null;
    }

    private boolean checkScreenShot(String data, long dateTaken) {
        // A null path throws here; the exception reaches the catch in handleMediaContentChange,
        // and nothing is sent.
        data = data.toLowerCase();
        for (String keyWord : KEYWORDS) {
            if (data.contains(keyWord)) {
                return true;
            }
        }
        return false;
    }

    private class MediaContentObserver extends ContentObserver {

        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        /**
         * Runs on the handler thread given at construction; selfChange does not affect the work,
         * and every notification re-queries the watched URI.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.v(TAG, mContentUri.toString());
            handleMediaContentChange(mContentUri);
        }
    }
}

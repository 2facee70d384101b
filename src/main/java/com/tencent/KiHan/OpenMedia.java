/*
 * Lets the game pick an image or a video from the device and hands the result back to Unity as a
 * message to the __Global object's OCNativeCall method. OnOpenImage or OnOpenVideo starts a pick
 * activity with request code 3 or 4. When the host activity forwards its result to
 * onActivityResult, that code is mapped to media type 0 or 1, which selects the columns
 * handleMediaResult queries through the ContentResolver. handleMediaDataPath then sends the image
 * path, or the video path with a Base64 PNG thumbnail, and each failure along the way is sent as a
 * CatchException message instead.
 */
package com.tencent.KiHan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class OpenMedia {
    /**
     * Indices 0 and 1 hold the file path column for images and videos, and indices 2 and 3 hold
     * their display names, so media type t reads the path from index t and the name from index t +
     * 2.
     */
    private static final String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME};
    private static final String TAG = "KiHanOpenMedia";
    public static final int IMAGERESULT = 3;
    public static final int VIDEORESULT = 4;
    private ContentResolver mcontentResolver = null;
    private static OpenMedia Inst = null;

    private OpenMedia(ContentResolver contentResolver) {
        mcontentResolver = contentResolver;
    }

    /**
     * The resolver is taken only from the first call; later calls return the same instance and
     * ignore their argument.
     */
    public static OpenMedia GetInstance(ContentResolver contentResolver) {
        if (null == Inst) {
            Inst = new OpenMedia(contentResolver);
        }
        return Inst;
    }

    /**
     * MediaType must be 0 or 1; any other value makes a column index fall outside filePathColumn,
     * and the resulting exception is caught and reported as a CatchException message.
     */
    public void handleMediaResult(Intent data, int MediaType) {
        if (null == data) {
            UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "CatchException: data为空");
            return;
        }
        Cursor mCursor = null;
        try {
            Uri uri = data.getData();
            if (null == uri) {
                UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "CatchException: uri为空");
                return;
            }
            Log.d(TAG, "uri = " + uri);
            mCursor = mcontentResolver.query(uri, OpenMedia.filePathColumn, null, null, null);
            if (mCursor == null) {
                UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "CatchException: cursor为空");
                return;
            }
            if (!mCursor.moveToFirst()) {
                UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "CatchException: cursor moveToFirst失败");
                return;
            }

            // If the cursor lacks the column, getColumnIndex returns -1 and getString throws,
            // which lands in the catch below.
            int columnindex = mCursor.getColumnIndex(OpenMedia.filePathColumn[MediaType]); //获取照片路径
            int columnNameIndex = mCursor.getColumnIndex(OpenMedia.filePathColumn[MediaType + 2]);
            String path = mCursor.getString(columnindex);
            Log.d(TAG, "path = " + path);
            // The path and display name come from the first row only.
            handleMediaDataPath(path, mCursor.getString(columnNameIndex), MediaType);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "CatchException:" + Log.getStackTraceString(e));
            return;
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
    }

    public void handleMediaDataPath(String path, String Name, int MediaType) {
        // Images need only the path, videos also need a thumbnail, and any other type sends
        // nothing.
        if (MediaType == 0) {
            Log.d(TAG, "获取成功 ImagePath = " + path);
            // 向unity发送消息
            UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "SelectImage!Path:" + path);
            return;
        }
        if (MediaType == 1) {
            Bitmap bitmap = getVideoThumbnail(path);
            if (bitmap != null) {
                Log.d(TAG, "获取成功 VideoPath = " + path);
                // No separator precedes Base64Data:, so the receiver has to split the string on
                // that marker.
                UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "SelectVideo!Path:" + path + "Base64Data:" + BitmapToBase64(bitmap));
            } else {
                UnityPlayer.UnitySendMessage("__Global", "OCNativeCall", "CatchException: 缩略图获取失败");
            }
        }
    }

    /**
     * Decodes the file and re-encodes it as PNG. Returns an empty string when the file is missing,
     * encoding fails or anything throws, including when the file cannot be decoded as a bitmap.
     */
    public static String readAllBytes(String AbsolutePath) {
        Log.v(TAG, "readAllBytes");
        try {
            File file = new File(AbsolutePath);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(AbsolutePath);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                boolean ret1 = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                if (ret1) {
                    Log.v(TAG, "readAllBytes success");
                    return Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT); //转base64编码,Unity那边转字节流
                } else {
                    Log.v(TAG, "readAllBytes fail");
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "readAllBytes exception: " + e);
        }
        return "";
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
            if (null != bitmap) {
                // Scales to 100 by 100 pixels regardless of the frame's aspect ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (RuntimeException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            try {
                media.release();
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }
        // Returns null when the source cannot be read or no frame is available.
        return bitmap;
    }

    public static String BitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 40 has no effect, and Base64.DEFAULT breaks the
        // encoded text into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult in OpenMedia");
        // Results other than RESULT_OK, and unknown request codes, are ignored without notifying
        // Unity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGERESULT:
                    this.handleMediaResult(data, 0);
                    break;
                case VIDEORESULT:
                    this.handleMediaResult(data, 1);
                    break;
            }
        }
    }

    public static void OnOpenImage() {
        Log.d(TAG, "DoOpenImage");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result arrives in the current Unity activity's onActivityResult under IMAGERESULT,
        // and that activity must forward it to this class.
        UnityPlayer.currentActivity.startActivityForResult(intent, IMAGERESULT);
    }

    public static void OnOpenVideo() {
        Log.d(TAG, "DoOpenVideo");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        UnityPlayer.currentActivity.startActivityForResult(intent, VIDEORESULT);
    }
}

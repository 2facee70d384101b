/*
 * File helpers for SDK setup: making a directory under the app's internal files directory,
 * deleting a file tree, and copying a bundled asset there. Salmons.loadCA uses getDataDir and
 * copyAssetsFiles2SD to place the CA file under the salmons directory.
 */
package com.tencent.salmon;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils {
    private static final String TAG = "Utils";

    /**
     * Works depth first: children are deleted before their directory, since File.delete fails on a
     * directory that is not empty. Failed deletes are not reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            // listFiles gives null on an I/O error; in that case only the delete below is tried.
            if (files != null) {
                for (File child : files)
                    deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Returns null for a null context. Otherwise it returns the path filesDir/dir; a plain file
     * already at that path is deleted so that a directory can be made there.
     */
    public static String getDataDir(Context ctx, String dir) {
        if (ctx == null) {
            TLog.d(TAG, "getDataDir, context is null");
            return null;
        }

        String ret = ctx.getFilesDir().getAbsolutePath() + File.separator + dir;

        File dirFile = new File(ret);
        if (dirFile.exists()) {
            if (!dirFile.isDirectory()) {
                deleteRecursive(dirFile);
                dirFile.mkdirs();
            }
        } else {
            dirFile.mkdirs();
        }

        return ret;
    }

    /**
     * Copies only when the destination is missing or empty; an existing non-empty file is kept
     * even if the asset differs. Returns null on IOException, after removing a partial copy.
     */
    public static File copyAssetsFiles2SD(Context context, String fileName, String dstFileName) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        File file = new File(dstFileName);

        try {
            if (!file.exists() || file.length() == 0) {
                inputStream = context.getAssets().open(fileName);
                if (!file.exists()) {
                    TLog.d(TAG, "copyAssetsFiles2SD, no exist file.");
                    // Parent directories must exist before createNewFile, or it throws
                    // IOException.
                    File fileDir = file.getParentFile();
                    fileDir.mkdirs();
                    file.createNewFile();
                } else {
                    TLog.d(TAG, "copyAssetsFiles2SD, exist file error.");
                    // The empty file is deleted first; the FileOutputStream below creates it anew.
                    file.delete();
                }
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[4 * 1024];
                int len = 0;
                // Copies in 4 KiB chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
            }
            return file;
        } catch (IOException ex) {
            TLog.e(TAG, "copyAssetesFiles2SD" + ex);
            file.delete();
        } finally {
            // Closing again after the close above has no further effect; this covers the paths
            // where an exception skipped that close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    TLog.e(TAG, "copyAssetesFiles2SD closing io failed" + ex);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    TLog.e(TAG, "copyAssetesFiles2SD closing io failed" + ex);
                }
            }
        }
        return null;
    }

    private Utils() {
    }
}

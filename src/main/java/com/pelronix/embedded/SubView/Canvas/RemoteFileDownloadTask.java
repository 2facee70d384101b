/*
 * Downloads a font file on a background thread into the app's font cache directory, then registers
 * it as a Typeface for the requested family and reports success or failure to an optional
 * listener. doInBackground names the cached file after the last path segment of the URL and stores
 * that name in mFontName. onPostExecute, which AsyncTask runs afterwards, reads the same field to
 * find the file, so the two steps share state through the instance.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {
    public static String GetFontCacheDir() {
        return PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator;
    }

    public RemoteFileDownloadTask(String strFontFamily, IPxRegisterFontListener pxRegisterFontListener) {
        mFontFamily = strFontFamily; // 下载的字体名称
        mPxRegisterFontListener = pxRegisterFontListener;
    }

    /**
     * Only the first argument is used as the URL. The result is always null, so onPostExecute
     * learns the outcome only from whether the cached file exists.
     */
    protected String doInBackground(String... aUrl) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            mUrl = aUrl[0];
            String[] tmpSplit = mUrl.split("/"); // 字体名称
            URL url = new URL(mUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            int nLenOfFile = connection.getContentLength();
            inputStream = new BufferedInputStream(url.openStream(), 8192);
            // A URL ending in fonts/Foo.ttf gives the name Foo.ttf and the target file
            // <cache>/font/Foo.ttf.
            mFontName = tmpSplit[tmpSplit.length - 1];

            String strCacheDir = GetFontCacheDir();
            File cacheDir = new File(strCacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            outputStream = new FileOutputStream(strCacheDir + mFontName);

            byte dataBytes[] = new byte[1024];
            long nTotalLen = 0;
            int nCount;
            while ((nCount = inputStream.read(dataBytes)) != -1) {
                nTotalLen += nCount;
                // Progress is the integer percent of bytes read so far; for example, 512 bytes of
                // 2048 gives 25.
                publishProgress("Progress: " + (int) ((nTotalLen * 100) / nLenOfFile));
                outputStream.write(dataBytes, 0, nCount);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            PxLog.Error(String.format("RemoteFileDownloadTask err: %s", e.getMessage()));
            // A partial download is removed, so it is not registered as a font.
            if (outputStream != null) {
                new File(GetFontCacheDir() + mFontName).delete();
            }
        } finally {
            try {
                // After a successful run both streams are already closed, and closing them again
                // has no effect; this mainly releases them when an exception skipped the normal
                // close.
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                PxLog.Error(String.format("RemoteFileDownloadTask close err: %s", e.getMessage()));
            }
        }
        return null;
    }

    protected void onPostExecute(String string) {
        // 字体下载完成
        super.onPostExecute(string);
        try {
            File fontFile = new File(GetFontCacheDir() + mFontName);
            // If the download failed before mFontName was set, the path is the cache directory
            // itself, which is not a regular file, so the listener gets false.
            if (fontFile.isFile()) {
                Typeface typeface = Typeface.createFromFile(GetFontCacheDir() + mFontName);
                // The Typeface is registered under the caller's family name, not under the
                // downloaded file name.
                PxCanvasMgr.AddLoadedFontTypeface(mFontFamily, typeface);
                if (null != mPxRegisterFontListener)
                    mPxRegisterFontListener.OnRegisterCall(true);
            } else {
                if (null != mPxRegisterFontListener)
                    mPxRegisterFontListener.OnRegisterCall(false);
            }
        } catch (Exception e) {
            PxLog.Error(String.format("createFromFile err: %s", e.getMessage()));
            if (null != mPxRegisterFontListener)
                mPxRegisterFontListener.OnRegisterCall(false);
        }
    }

    private String mUrl = "";
    private String mFontName = "";
    private String mFontFamily = "";
    private IPxRegisterFontListener mPxRegisterFontListener = null;
};

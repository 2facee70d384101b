/*
 * Drives the full app through its three states: nextStep reads the state from WifiAppHelper and
 * then downloads, installs or launches. The download id is kept in private preferences;
 * downloadStatus queries DownloadManager with it. That status decides both isDownloaded, and so
 * the state, and whether download sees a download already under way. The APK goes to the app's
 * external Downloads directory, where the install step finds it again.
 */
package tmsdkobf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.raltara.ui.ResManager;

import java.io.File;

/**
 * The full Wi-Fi app, by its state (WifiAppHelper.getState): downloads it through DownloadManager
 * from the address in the system property pelmelix.wifi.app.url, installs the download through
 * the FileProvider of string pelmelix_wifi_file_provider, or opens the installed app.
 */
public class WifiAppInstaller {
    public static final String URL_PROPERTY = "pelmelix.wifi.app.url";
    private static final String APK_NAME = "pelmelix_wifi_app.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String KEY_DOWNLOAD = "download_id";

    private Context mContext;
    private SharedPreferences mPrefs;

    public WifiAppInstaller(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("pelmelix_wifi_app", Context.MODE_PRIVATE);
    }

    /**
     * Texts by state: text holds one part per state, separated by '|', each split at ';'.
     */
    public static String[] textsForState(String text) {
        // Example: text "A;B|C;D|E" in state 1 gives {"C","D"}; for "A|B" in state 2 there is no
        // part, so the result is null.
        String[] parts = text.split("\\|");
        int state = WifiAppHelper.getState();
        return state < parts.length ? parts[state].split(";") : null;
    }

    /**
     * Once the full app is installed, its download is removed.
     */
    public void removeDownloadIfInstalled() {
        if (WifiAppHelper.getState() == 2 && mPrefs.contains(KEY_DOWNLOAD)) {
            // DownloadManager.remove also deletes the downloaded file; forgetting the id
            // afterwards makes downloadStatus report 0.
            downloadManager().remove(mPrefs.getLong(KEY_DOWNLOAD, -1));
            mPrefs.edit().remove(KEY_DOWNLOAD).apply();
        }
    }

    /**
     * The next step for the full app: download, install or open. from tells the caller (0 banner,
     * 1 speed dialog, 2 quality dialog).
     */
    public void nextStep(int from) {
        // from is only logged; the step depends on the state alone.
        WifiLog.d("full app step from " + from);
        switch (WifiAppHelper.getState()) {
        case 0:
            download();
            break;
        case 1:
            // The file is turned into a content Uri through the FileProvider whose authority is
            // the pelmelix_wifi_file_provider string.
            Uri apk = FileProvider.getUriForFile(mContext,
                    mContext.getString(ResManager.string("pelmelix_wifi_file_provider")), apkFile());
            // Read permission lets the installer open the content Uri; NEW_TASK allows starting
            // the activity from a non-Activity context.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK_TYPE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
            break;
        case 2:
            Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(WifiAppHelper.PACKAGE_NAME);
            // Without a launch intent for the package, nothing happens.
            if (launch != null) {
                mContext.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            break;
        }
    }

    boolean isDownloaded() {
        return downloadStatus() == DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * Starts the download unless one is under way.
     */
    private void download() {
        int status = downloadStatus();
        String url = System.getProperty(URL_PROPERTY);
        // Nothing new starts while DownloadManager reports the stored download as active, or while
        // the URL property is unset or empty. Failed, finished or missing downloads fall through
        // and start over.
        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED || TextUtils.isEmpty(url)) {
            WifiLog.d("no download started, status " + status + ", url " + url);
            return;
        }
        // Any earlier APK at the destination is deleted first, so the new download takes the same
        // path that apkFile and the install step use.
        apkFile().delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, APK_NAME)
                .setMimeType(APK_TYPE);
        // enqueue returns the new download's id, which replaces the stored one.
        mPrefs.edit().putLong(KEY_DOWNLOAD, downloadManager().enqueue(request)).apply();
    }

    /**
     * DownloadManager's status of the app's download, 0 when there is none.
     */
    private int downloadStatus() {
        // None of DownloadManager's status values is 0, so 0 means no known download.
        if (!mPrefs.contains(KEY_DOWNLOAD)) {
            return 0;
        }
        Cursor cursor = downloadManager().query(new DownloadManager.Query().setFilterById(mPrefs.getLong(KEY_DOWNLOAD, -1)));
        try {
            // An id the manager no longer knows gives an empty cursor, and so 0.
            return cursor != null && cursor.moveToFirst()
                    ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private File apkFile() {
        // The same directory and file name that the download request writes to.
        return new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    private DownloadManager downloadManager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}

/*
 * Singleton that runs every job step on one daemon worker thread, so list fetches and download
 * runs never overlap. Public calls only set flags or queue work: updateTask queues a fetch, start
 * and startFollow queue runJob, and stop sets a flag that the download loop and progress callback
 * poll. runJob fetches the list when needed, checks free space and network, then downloads each
 * unfinished package with retries and md5 checks. Every job and file state change is pushed to the
 * listeners, and settings are read from BgPreDownloadManager.mConfig at the moment of use.
 */
package com.belmeno.tgpa.bgdownload.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.tgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.tgpa.bgdownload.CtrlRole;
import com.belmeno.tgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.tgpa.bgdownload.PreDownloadConfig;
import com.belmeno.tgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.tgpa.bgdownload.PreDownloadJobInfo.EndReason;
import com.belmeno.tgpa.bgdownload.PreDownloadJobStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the pre-download job on one worker thread: fetches the file list for the configured token from the
 * server that the system property {@link #KEY_SERVER} names, downloads each file into the download folder
 * and checks its md5, and tells the listeners each status change.
 */
public class PreDownloadController {
    /** System property: base URL of the pre-download server, e.g. http://127.0.0.1:8080 */
    public static final String KEY_SERVER = "tgpa.predownload.server";
    private static final String TAG = "TGPA-PreDownloadController";
    /**
     * Retries after the first attempt: retryCount runs 0, 1, 2, so a file gets at most three
     * attempts.
     */
    private static final int MAX_RETRY = 2;
    /**
     * Used for both the connect and read timeouts of the list request.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Copy-on-write so the worker can iterate while other threads add or remove listeners; each
     * loop sees a snapshot.
     */
    private final List<IPreDownloadJobListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * One thread keeps queued jobs in order; daemon so it never keeps the process alive.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final PreDownloadJobInfo mJobInfo = new PreDownloadJobInfo();
    /**
     * Replaced whole by fetchTasks; readers take the reference once, and null means no list has
     * been fetched yet.
     */
    private volatile List<PreDownloadPkg> mPkgs;
    /**
     * Set by stop from any thread and polled by the worker between attempts and on each progress
     * report.
     */
    private volatile boolean mStopRequested;
    /**
     * True only while a job is paused waiting for Wi-Fi; the network receiver resumes only in that
     * state.
     */
    private volatile boolean mWaitingWifi;
    /**
     * Context the receiver was registered with, so the same context is not registered twice.
     */
    private Context mNetworkContext;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity change arrives here; only a job paused for Wi-Fi, with Wi-Fi now
            // connected, queues a new run.
            if (mWaitingWifi && isWifi(context)) {
                LogUtil.d(TAG, "[onReceive]: Wi-Fi is back, resume.");
                start();
            }
        }
    };

    private PreDownloadController() {
    }

    public static PreDownloadController getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void watchNetwork(Context context) {
        // A null context or the one already watched is ignored.
        if (context != null && context != mNetworkContext) {
            context.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mNetworkContext = context;
        }
    }

    public void updateTask() {
        // Only refreshes the list; no download starts from this call.
        mWorker.execute(this::fetchTasks);
    }

    public void start() {
        run(false);
    }

    /**
     * Fetches the list anew, then downloads what it names.
     */
    public void startFollow() {
        run(true);
    }

    private void run(boolean refetch) {
        // Flags are cleared before queuing so a stop from an earlier run does not cancel this one;
        // a stop issued while this run waits in the queue still applies.
        mStopRequested = false;
        mWaitingWifi = false;
        mWorker.execute(() -> runJob(refetch));
    }

    public void stop() {
        mStopRequested = true;
        mWaitingWifi = false;
    }

    public void destroy() {
        stop();
        // Clearing the list makes the next run fetch again; the job info is reset in place because
        // getTasks hands out this same object.
        mPkgs = null;
        mJobInfo.status = PreDownloadJobStatus.IDLE;
        mJobInfo.endReason = null;
        mJobInfo.retryDelaySeconds = 0;
    }

    public void cleanFiles(String[] fileNames) {
        PreDownloadConfig config = BgPreDownloadManager.mConfig;
        // Deletion needs a control role other than NONE.
        if (config.getCtrlRole() == CtrlRole.NONE) {
            LogUtil.w(TAG, "[cleanFiles]: no control role, refused.");
            return;
        }
        List<PreDownloadPkg> pkgs = mPkgs;
        for (String name : fileNames) {
            // Deletes the file by name from the download folder, then resets any listed package of
            // that name so the next run downloads it again.
            LogUtil.d(TAG, "[cleanFiles]: " + name + " deleted: " + new File(config.getDownloadPath(), name).delete());
            for (PreDownloadPkg pkg : pkgs == null ? Collections.<PreDownloadPkg>emptyList() : pkgs) {
                if (pkg.getFileName().equals(name)) {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                    pkg.progress = 0;
                    pkg.downloadedSize = 0;
                }
            }
        }
    }

    public PreDownloadJobInfo getTasks() {
        // Returns the shared job info object with a fresh summary, not a copy.
        mJobInfo.jobSummary = queryExactTask();
        return mJobInfo;
    }

    public void registerListener(IPreDownloadJobListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(IPreDownloadJobListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The job summary with each file's state.
     */
    public String queryExactTask() {
        return summary(true);
    }

    /**
     * The job summary: status, counts and sizes.
     */
    public String queryTask() {
        return summary(false);
    }

    private String summary(boolean exact) {
        JSONObject json = new JSONObject();
        // Built from one read of mPkgs; with no list all counts are zero. Example: a complete
        // 100-byte file plus a 200-byte file with 50 bytes done gives totalSize 300,
        // downloadedSize 150, completeCount 1.
        List<PreDownloadPkg> pkgs = mPkgs;
        try {
            long totalSize = 0;
            long downloadedSize = 0;
            int completeCount = 0;
            JSONArray files = new JSONArray();
            for (PreDownloadPkg pkg : pkgs == null ? Collections.<PreDownloadPkg>emptyList() : pkgs) {
                boolean complete = pkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE;
                totalSize += pkg.getFileSize();
                downloadedSize += complete ? pkg.getFileSize() : pkg.downloadedSize;
                completeCount += complete ? 1 : 0;
                files.put(pkg.toJson());
            }
            json.put("status", mJobInfo.status);
            json.put("fileCount", files.length());
            json.put("completeCount", completeCount);
            json.put("totalSize", totalSize);
            json.put("downloadedSize", downloadedSize);
            if (exact) {
                json.put("files", files);
            }
        } catch (JSONException e) {
            // On a JSON error whatever was put so far is still returned.
            LogUtil.e(TAG, "[summary]: " + e);
        }
        return json.toString();
    }

    private void setStatus(PreDownloadJobStatus status) {
        mJobInfo.status = status;
        // The summary is refreshed before notifying, so listeners see the new status in jobSummary
        // too.
        mJobInfo.jobSummary = queryExactTask();
        for (IPreDownloadJobListener listener : mListeners) {
            listener.onPreDownloadJobStatusChange(status, mJobInfo);
        }
    }

    private void end(EndReason reason) {
        LogUtil.d(TAG, "[end]: " + reason);
        // The reason stays in the job info until destroy or the next end.
        mJobInfo.endReason = reason;
        setStatus(PreDownloadJobStatus.FOLLOW_END);
    }

    private void setFileStatus(PreDownloadPkg pkg, PreDownloadPkg.DownloadStatus status) {
        pkg.setStatus(status);
        // Listeners get a new snapshot of name and progress, not the package itself.
        PreDownloadJobInfo.PreDownloadPkgInfo info = new PreDownloadJobInfo.PreDownloadPkgInfo(pkg.getFileName(), pkg.progress);
        for (IPreDownloadJobListener listener : mListeners) {
            listener.onPreDownloadFileStatusChange(status, info);
        }
    }

    private boolean fetchTasks() {
        PreDownloadConfig config = BgPreDownloadManager.mConfig;
        HttpURLConnection conn = null;
        try {
            // The server base URL is read from the system property on each fetch, and the token is
            // URL-encoded as UTF-8.
            URL url = new URL(System.getProperty(KEY_SERVER, "") + "/predownload/list?token=" + URLEncoder.encode(config.getToken(), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // 403 and 503 end the job with their own reasons instead of the generic fetch failure.
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                end(EndReason.NO_ALLOW);
                return false;
            }
            if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Retry-After is read as whole seconds, 0 when absent or not a number.
                mJobInfo.retryDelaySeconds = conn.getHeaderFieldInt("Retry-After", 0);
                end(EndReason.DELAY_RETRY);
                return false;
            }
            // Any other non-200 code becomes an IOException, so it ends with FETCH_TASKS_FAIL
            // below.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // The body is one JSON array with one object per package; each save path is the file
            // name under the configured download folder.
            JSONArray array = new JSONArray(new String(readAll(conn.getInputStream()), "UTF-8"));
            List<PreDownloadPkg> pkgs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                PreDownloadPkg pkg = PreDownloadPkg.fromJson(array.getJSONObject(i));
                pkg.setSavePath(new File(config.getDownloadPath(), pkg.getFileName()).getPath());
                pkgs.add(pkg);
            }
            // The list is published only after every entry parsed, so a failed fetch leaves the
            // earlier list in place.
            mPkgs = pkgs;
            setStatus(PreDownloadJobStatus.INFO_FETCH_END);
            return true;
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "[fetchTasks]: " + e);
            end(EndReason.FETCH_TASKS_FAIL);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void runJob(boolean refetch) {
        // A fetch happens when asked for or when no list exists; a failed fetch has already ended
        // the job with its reason.
        if ((refetch || mPkgs == null) && !fetchTasks()) {
            return;
        }
        List<PreDownloadPkg> pkgs = mPkgs;
        if (pkgs.isEmpty()) {
            end(EndReason.NO_TASKS);
            return;
        }
        // Only unfinished packages count toward the space check, and their full declared sizes are
        // summed, not what remains of them.
        long neededSize = 0;
        for (PreDownloadPkg pkg : pkgs) {
            if (pkg.getStatus() != PreDownloadPkg.DownloadStatus.COMPLETE) {
                neededSize += pkg.getFileSize();
            }
        }
        if (new File(BgPreDownloadManager.mConfig.getDownloadPath()).getUsableSpace() < neededSize) {
            end(EndReason.NO_SPACE);
            return;
        }
        // Checked once before DOWNLOAD_START and again before each file, so losing the network
        // mid-job pauses or ends it before the next file.
        if (!checkNetwork()) {
            return;
        }
        setStatus(PreDownloadJobStatus.DOWNLOAD_START);
        boolean failed = false;
        for (PreDownloadPkg pkg : pkgs) {
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE) {
                continue;
            }
            if (!checkNetwork()) {
                return;
            }
            if (!download(pkg)) {
                // A failure caused by stop pauses the job at once; other failures are noted and
                // the loop goes on to the next file.
                if (mStopRequested) {
                    setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
                    return;
                }
                failed = true;
            }
        }
        // One failed file makes the whole job end with DOWNLOAD_ERROR.
        end(failed ? EndReason.DOWNLOAD_ERROR : EndReason.DOWNLOAD_COMPLETE);
    }

    private static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Wi-Fi, or a mobile network when the config allows it; else the job waits for Wi-Fi (paused) or ends.
     */
    private boolean checkNetwork() {
        Context context = AppUtil.getContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Wi-Fi always passes; any other connected network passes only when the config allows
        // mobile use.
        if (isWifi(context) || (info != null && info.isConnected() && BgPreDownloadManager.mConfig.isCanMobileNet())) {
            return true;
        }
        // With auto-resume the job pauses and sets mWaitingWifi so the network receiver can
        // restart it; without it the job ends.
        if (BgPreDownloadManager.mConfig.isAutoResumeByWifi()) {
            mWaitingWifi = true;
            setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
        } else {
            end(EndReason.INCORRECT_NETWORK);
        }
        return false;
    }

    private boolean download(PreDownloadPkg pkg) {
        File file = new File(pkg.savePath);
        // An existing file whose md5 already matches counts as complete without any transfer.
        if (file.exists() && pkg.getMd5().equalsIgnoreCase(md5(file))) {
            pkg.progress = 100;
            setFileStatus(pkg, PreDownloadPkg.DownloadStatus.COMPLETE);
            return true;
        }
        setFileStatus(pkg, PreDownloadPkg.DownloadStatus.START);
        long limitedSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
        // Each attempt restarts the speed timer, and a stop ends the loop before the next attempt.
        for (pkg.retryCount = 0; pkg.retryCount <= MAX_RETRY && !mStopRequested; pkg.retryCount++) {
            long begin = System.nanoTime();
            try {
                // A false return from the package's own download ends the attempts without a
                // retry.
                if (!pkg.getDownloadInfo().download(size -> onProgress(pkg, size, begin, limitedSpeed))) {
                    break;
                }
                // A finished transfer counts only when the file's md5 matches the package's,
                // compared case-insensitively.
                if (pkg.getMd5().equalsIgnoreCase(md5(file))) {
                    pkg.progress = 100;
                    setFileStatus(pkg, PreDownloadPkg.DownloadStatus.COMPLETE);
                    return true;
                }
                // Messages from every attempt pile up in errorBuffer for the log below.
                pkg.errorBuffer.append("md5 mismatch; ");
            } catch (IOException e) {
                pkg.errorBuffer.append(e.getMessage()).append("; ");
            }
        }
        LogUtil.w(TAG, "[download]: " + pkg.getFileName() + " not downloaded: " + pkg.errorBuffer);
        // After the last failed attempt the partial file is deleted and progress reset, so the
        // next run starts from zero.
        file.delete();
        pkg.progress = 0;
        pkg.downloadedSize = 0;
        // A stop makes this PAUSE rather than FAILED.
        setFileStatus(pkg, mStopRequested ? PreDownloadPkg.DownloadStatus.PAUSE : PreDownloadPkg.DownloadStatus.FAILED);
        return false;
    }

    /**
     * Keeps the transfer at most limitedSpeed KB/s (0 for no limit); false once a stop is asked.
     */
    private boolean onProgress(PreDownloadPkg pkg, long size, long beginNanos, long limitedSpeed) {
        pkg.downloadedSize = size;
        // Percent of the declared size, e.g. 250 of 1000 bytes gives 25; a declared size of 0 or
        // less keeps it at 0.
        pkg.progress = pkg.getFileSize() > 0 ? (int) (size * 100 / pkg.getFileSize()) : 0;
        if (limitedSpeed > 0) {
            // Sleeps until the bytes so far fit the allowed rate: at 100 KB/s, 512000 bytes need
            // 5000 ms, so after 3000 ms elapsed it waits 2000 ms.
            long waitMillis = size * 1000 / (limitedSpeed * 1024) - (System.nanoTime() - beginNanos) / 1000000;
            if (waitMillis > 0) {
                try {
                    Thread.sleep(waitMillis);
                } catch (InterruptedException e) {
                    // An interrupt during the wait stops this transfer.
                    return false;
                }
            }
        }
        // The transfer is told to go on only while no stop is asked.
        return !mStopRequested;
    }

    /**
     * Lowercase hex MD5 of the whole file, or an empty string when the file can't be read.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two hex digits per byte, so the 16 digest bytes give a 32-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Holder {
        private static final PreDownloadController INSTANCE = new PreDownloadController();
    }
}

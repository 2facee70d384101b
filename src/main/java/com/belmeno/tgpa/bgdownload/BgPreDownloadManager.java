/*
 * Singleton front for background pre-download: init checks and installs a configuration, and every
 * other call is passed on to the PreDownloadController singleton or to CallbackHolder. The
 * installed configuration lives in the public static mConfig, which other classes read directly
 * for the download folder, the mobile-network flag and the control role. init is where the
 * download folder gets created and the caller's control priority gets checked.
 */
package com.belmeno.tgpa.bgdownload;

import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.tgpa.bgdownload.core.PreDownloadController;
import com.belmeno.tgpa.bgdownload.support.CallbackHolder;

import java.io.File;

@Keep
public class BgPreDownloadManager implements IBgPreDownloader {
    public static final String TAG = "TGPA-BgPreDownloadManager";
    /**
     * Starts as the default so init always has a role to compare against; in this class only a
     * successful init replaces it, though other classes change its fields in place.
     */
    public static PreDownloadConfig mConfig = PreDownloadConfig.createDefault();

    private BgPreDownloadManager() {
    }

    /**
     * Fails on a null config or an empty path, and otherwise creates the folder if it is missing;
     * on any failure init leaves mConfig as it was.
     */
    private static boolean checkInit(PreDownloadConfig config) {
        if (null == config) {
            LogUtil.e(TAG, "[checkInit]: init fail, config is null!");
            return false;
        }
        if (StringUtil.isEmpty(config.getDownloadPath())) {
            LogUtil.e(TAG, "[checkInit]: init fail, downloadPath is empty!");
            return false;
        }

        if (!FileUtil.createOrExistsDir(new File(config.getDownloadPath()))) {
            LogUtil.e(TAG, "[checkInit]: init fail, downloadPath: " + config.getDownloadPath() + " create fail.");
            return false;
        }

        return true;
    }

    public static BgPreDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public synchronized boolean init(PreDownloadConfig config) {
        if (!config.getCtrlRole().isHigherOrEqualPriority(mConfig.getCtrlRole())) {
            LogUtil.w(TAG, "[init]: control priority is lower than: " + mConfig.getCtrlRole());
            return false;
        }

        // The copy, not the caller's object, is the one checked and installed.
        PreDownloadConfig newConfig = PreDownloadConfig.copy(config);
        if (!checkInit(newConfig)) {
            return false;
        }

        mConfig = newConfig;
        LogUtil.d(TAG, "[init]: " + mConfig);
        return true;
    }

    @Override
    public void updateTask() {
        PreDownloadController.getInstance().updateTask();
    }

    @Override
    public void start() {
        PreDownloadController.getInstance().start();
    }

    public void startFollow() {
        PreDownloadController.getInstance().startFollow();
    }

    @Override
    public void stop() {
        PreDownloadController.getInstance().stop();
    }

    @Override
    public void cleanPreDownloadFile(String[] fileNames) {
        PreDownloadController.getInstance().cleanFiles(fileNames);
    }

    @Override
    public PreDownloadJobInfo getTasks() {
        return PreDownloadController.getInstance().getTasks();
    }

    @Override
    public void registerDownloadStatusListener(IPreDownloadJobListener listener) {
        PreDownloadController.getInstance().registerListener(listener);
    }

    @Override
    public void unregisterDownloadStatusListener(IPreDownloadJobListener listener) {
        PreDownloadController.getInstance().unregisterListener(listener);
    }

    @Override
    public void destroy() {
        PreDownloadController.getInstance().destroy();
    }

    @Override
    public String queryTask(boolean isExact) {
        if (isExact) {
            return PreDownloadController.getInstance().queryExactTask();
        } else {
            return PreDownloadController.getInstance().queryTask();
        }
    }

    @Override
    public void setBgPreDownloadCallback(IBgPreDownloadCallback callback) {
        CallbackHolder.setCallback(callback);
    }

    /**
     * The instance is built on the first getInstance call, and class initialization ensures it is
     * built only once.
     */
    private static class Holder {
        private static final BgPreDownloadManager INSTANCE = new BgPreDownloadManager();
    }
}

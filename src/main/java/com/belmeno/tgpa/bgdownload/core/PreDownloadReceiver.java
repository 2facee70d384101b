/*
 * Broadcast receiver built with its PreDownloadService so it can notify that service's callbacks.
 */
package com.belmeno.tgpa.bgdownload.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.tgpa.bgdownload.BgPreDownloadManager;

/**
 * The close broadcast: stops the download and tells the clients to unbind.
 */
public class PreDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "TGPA-PreDownloadReceiver";
    private final PreDownloadService mService;

    public PreDownloadReceiver(PreDownloadService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "[onReceive]: " + intent.getAction());
        // Only the close action acts, stopping the manager first and then sending KEY_ON_UNBIND
        // with an empty message; any other action is just logged.
        if (PreDownloadService.ACTION_CLOSE_PRE_DOWNLOAD.equals(intent.getAction())) {
            BgPreDownloadManager.getInstance().stop();
            mService.notifyPreDownloadCallback(PreDownloadService.KEY_ON_UNBIND, "");
        }
    }
}

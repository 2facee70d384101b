package com.tencent.wx.gamelive.audio;

import android.content.Context;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Plain stand-in for the device's inner-audio recorder (a device, not rebuilt): it logs its start
 * and stop.
 */
public class AudioCollector {
    private static final String TAG = "AudioCollector";

    public AudioCollector(Context context) {
    }

    public void startAudio(int flag) {
        Log.i(TAG, "startAudio flag: " + flag);
    }

    public void stopAudio() {
        Log.i(TAG, "stopAudio");
    }
}

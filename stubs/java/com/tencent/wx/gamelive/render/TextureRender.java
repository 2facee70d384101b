package com.tencent.wx.gamelive.render;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Plain stand-in for the game-live renderer (it copies the game's frames through the GPU into the
 * encoder or the clip collector; a renderer and a device are not rebuilt). It logs what it is asked
 * and reports the end of a stop on the main looper, as the render thread would.
 */
public class TextureRender {
    private static final String TAG = "TextureRender";
    private static String sRenderer = "";

    /** Told when the render thread has stopped. */
    public interface StopListener {
        void onStopEnd();
    }

    private int mBitrate;
    private long mFrames;

    public static void setRenderer(String renderer) {
        sRenderer = renderer;
    }

    public static String getRenderer() {
        return sRenderer;
    }

    public void start(int resolution, int fps, int bitrate, int gop, int readFbo, boolean srgb, boolean useVulkan, String debugPath) {
        mBitrate = bitrate;
        Log.i(TAG, "start resolution: %d fps: %d bitrate: %d gop: %d srgb: %b vulkan: %b debug: %s",
                resolution, fps, bitrate, gop, srgb, useVulkan, debugPath);
    }

    public void forceKeyframe() {
        Log.i(TAG, "forceKeyframe");
    }

    public void changeBitrate(int bps) {
        mBitrate = bps;
        Log.i(TAG, "changeBitrate: " + bps);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void onDraw() {
        mFrames++;
    }

    public void stop(final StopListener listener) {
        Log.i(TAG, "stop after " + mFrames + " frames, bitrate " + mBitrate);
        new Handler(Looper.getMainLooper()).post(listener::onStopEnd);
    }

    public void release() {
        Log.i(TAG, "release");
    }

    public void setAvClipNative(long collectorPtr) {
        Log.i(TAG, "setAvClipNative: " + collectorPtr);
    }

    public void startRecording(int recordMode, String dir) {
        Log.i(TAG, "startRecording mode: " + recordMode + " dir: " + dir);
    }

    public void stopRecording() {
        Log.i(TAG, "stopRecording");
    }

    public void triggeringAwesomeMoment() {
        Log.i(TAG, "triggeringAwesomeMoment");
    }
}

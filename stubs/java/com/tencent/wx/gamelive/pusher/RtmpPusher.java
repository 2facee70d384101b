package com.tencent.wx.gamelive.pusher;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mars.ilink.xlog.Log;

import java.nio.ByteBuffer;

/**
 * Plain stand-in for the native RTMP pusher (no stream leaves the machine): a publish reports the
 * connect events (1 connecting, 2 connected) on the main looper, and the sent data is counted.
 */
public class RtmpPusher {
    private static final String TAG = "RtmpPusher";
    private OnRtmpPushEvent mListener;
    private boolean mPublishing;
    private long mSentBytes;

    public int init(String rtmpUrl, String sdkDir, int bitrateBps) {
        Log.i(TAG, "init url: " + rtmpUrl + " bitrate: " + bitrateBps);
        return 0;
    }

    public void setOnRtmpPushEvent(OnRtmpPushEvent listener) {
        mListener = listener;
    }

    public void setExtraSetting(String json) {
        Log.i(TAG, "setExtraSetting: " + json);
    }

    public void startPublish() {
        Log.i(TAG, "startPublish");
        mPublishing = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mPublishing && mListener != null) {
                mListener.onConnectEvent(1);
                mListener.onConnectEvent(2);
            }
        });
    }

    public void uninit() {
        Log.i(TAG, "uninit after " + mSentBytes + " bytes");
        mPublishing = false;
    }

    public void sendSpsPps(ByteBuffer sps, ByteBuffer pps) {
        mSentBytes += sps.capacity() + pps.capacity();
    }

    public void sendH264VideoData(ByteBuffer buf, int length, long timestamp, boolean isKeyFrame) {
        mSentBytes += length;
    }

    public void sendSEI(String sei) {
        Log.i(TAG, "sendSEI: " + sei);
    }
}

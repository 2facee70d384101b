package com.tencent.wx.gamelive.codec;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Plain stand-in for the encoder thread that draws the game's texture into the encoder's input
 * surface (GPU work, not rebuilt): it hands each request on to the {@link VideoEncoderCore}.
 */
public class TextureEncoder {
    private static final String TAG = "TextureEncoder";
    private final VideoEncoderCore mEncoderCore;

    public TextureEncoder(VideoEncoderCore encoderCore) {
        mEncoderCore = encoderCore;
    }

    public void requestKeyframe(boolean now) {
        Log.i(TAG, "requestKeyframe: " + now);
        mEncoderCore.forceKeyFrame();
    }

    public void changeBitrate(int bps) {
        mEncoderCore.changeBitrate(bps);
    }

    public void frameAvailableSoon() {
        mEncoderCore.drainEncoder(false);
    }

    public void stopRecording() {
        Log.i(TAG, "stopRecording");
        mEncoderCore.release();
    }
}

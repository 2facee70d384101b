package com.tencent.wx.gamelive.audio;

import android.content.Context;

import com.tencent.mars.ilink.xlog.Log;

import java.nio.ByteBuffer;

/**
 * Plain stand-in for the live audio mixer (game, microphone and team-voice PCM mixed and encoded
 * natively; a device pipeline, not rebuilt): it keeps its settings and counts the PCM it is sent.
 */
public class AudioCapture {
    private static final String TAG = "AudioCapture";
    private float mGameMixFactor;
    private int mSampleRate;
    private boolean mVoiceEnabled;
    private long mPcmBytes;

    public void sendGamePcm(ByteBuffer pcm, int length, int numBits, int nChannel, int timeStamp) {
        mPcmBytes += length;
    }

    public void sendVoicePcm(ByteBuffer pcm, int length, int numBits, int timeStamp) {
        if (mVoiceEnabled) {
            mPcmBytes += length;
        }
    }

    public void sendTeamVoicePcm(ByteBuffer pcm, int length, int numBits, int timeStamp) {
        mPcmBytes += length;
    }

    public void enableVoiceAudio() {
        mVoiceEnabled = true;
        Log.i(TAG, "enableVoiceAudio");
    }

    public void disableVoiceAudio() {
        mVoiceEnabled = false;
        Log.i(TAG, "disableVoiceAudio");
    }

    public void enablePreprocess(Context context, int flag) {
        Log.i(TAG, "enablePreprocess: " + flag);
    }

    public void enableVocalEnhance(boolean enable) {
        Log.i(TAG, "enableVocalEnhance: " + enable);
    }

    public float getGameMixFactor() {
        return mGameMixFactor;
    }

    public void setGameMixFactor(float gameMixFactor) {
        mGameMixFactor = gameMixFactor;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void encodeEmptyDataForMuxer(boolean enable) {
        Log.i(TAG, "encodeEmptyDataForMuxer: " + enable);
    }

    public void startCapture(String debugDir, String userId) {
        Log.i(TAG, "startCapture sampleRate: " + mSampleRate + " mix: " + mGameMixFactor + " debugDir: " + debugDir);
    }

    public void pauseCapture() {
        Log.i(TAG, "pauseCapture");
    }

    public void resumeCapture() {
        Log.i(TAG, "resumeCapture");
    }

    public void stopCapture() {
        Log.i(TAG, "stopCapture after " + mPcmBytes + " PCM bytes");
    }
}

/*
 * Wraps a broadcast receiver for wired-headset plug events. Registering creates and registers the
 * receiver once, unregistering removes it, and each event reaches the listener as its state extra.
 * getHeadsetState reads the current state straight from AudioManager and needs no registered
 * receiver.
 */
package com.tencent.wx.gamelive.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Tells its listener when a wired headset is plugged in (state 1) or out (state 0).
 */
public class HeadsetPlugObserver {

    public interface HeadsetPlugListener {
        void onHeadsetPlug(int state);
    }

    private final HeadsetPlugListener mListener;
    private final Context mContext;
    private BroadcastReceiver mReceiver;

    public HeadsetPlugObserver(HeadsetPlugListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    public void registerHeadsetPlugReceiver() {
        // A repeated register call returns here, so the same observer never registers two
        // receivers.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    // When the state extra is missing, -1 is passed, so listeners can see -1 as
                    // well as 0 and 1.
                    mListener.onHeadsetPlug(intent.getIntExtra("state", -1));
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
    }

    public void unregisterHeadsetPlugReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // The field is cleared so that a later register call builds and registers a new
            // receiver.
            mReceiver = null;
        }
    }

    public int getHeadsetState() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() ? 1 : 0;
    }
}

/*
 * Contract between the game and the live-streaming module. It covers support checks that answer
 * through a callback, and loading, placing, showing, hiding and closing the live widget or
 * activity. It also forwards WeChat messages and authorization results, sets the encoder's video
 * and audio format, and registers the event delegate.
 */
package com.tencent.wx.gamelive;

import android.content.Context;

import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;

/**
 * The live SDK's public API that the game calls.
 */
public interface WXLivePushInterface {
    void checkSupport(String userJson, Context context, boolean test, ICheckSupportCallback callback);

    void checkSupport(String userJson, int engineType, boolean test, ICheckSupportCallback callback);

    void checkSupport(String userJson, boolean test, ICheckSupportCallback callback);

    void setLiveUrl(String liveUrl);

    void onMessageFromWeChat(String msg);

    boolean isWidgetExisted();

    boolean isActivityWidgetExisted();

    void loadLiveWidget();

    void loadLiveActivity(int x, int y, int width, int height);

    void closeActivity();

    void authorizeFinish(int errcode, byte[] tdiAuthBuffer);

    void setMediaFormat(int videoResolution, int videoBitrate, int videoFps, int gop, int sampleRate, float gameMixFactor);

    void setLiveEventDelegate(ILiveEventDelegate liveEventDelegate);

    void showActivity(int x, int y, int width, int height);

    void hideActivity();
}

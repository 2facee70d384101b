/*
 * May return null, because GameEngineUtils finds nothing when no activity was handed in and
 * Unity's cannot be read.
 */
package com.tencent.wx.gamelive.base;

import android.app.Activity;

import com.tencent.wx.gamelive.util.GameEngineUtils;

/**
 * The game's current activity, for the engine type the game gave.
 */
public class WxGameAndroidContext {

    public static Activity getActivity() {
        return GameEngineUtils.getActivity(WXGameDataCenter.getInstance().getGameEngineType());
    }
}

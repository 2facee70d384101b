/*
 * Holds, in one lazily created process-wide instance, the values that the game and the servers
 * set, and the other classes read them through getInstance. The clip switches and the event config
 * are read through whichever AwesomeConfigModel is current.
 */
package com.tencent.wx.gamelive.base;

import com.tencent.wx.gamelive.WXLivePush;
import com.tencent.wx.gamelive.awesome.bean.AwesomeConfigModel;
import com.tencent.wx.gamelive.awesome.bean.AwesomeEventConfig;
import com.tencent.wx.gamelive.awesome.bean.CgiDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state the game and the servers give the SDK: engine type, user info, test environment, game
 * version, device info and the clip configuration.
 */
public class WXGameDataCenter {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WXGameDataCenter sInstance;

    /**
     * Unity until setGameEngineType says otherwise; GameEngineUtils looks up Unity's own activity
     * only for this type.
     */
    private int mGameEngineType = WXLivePush.GMAE_ENGINE_TYPE_UNITY;
    private String mUserInfo;
    private boolean mTestEnv;
    /**
     * Empty rather than null, so callers get a string even before setGameVersion runs.
     */
    private String mGameVersion = "";
    private CgiDeviceInfo mCgiDeviceInfo;
    /**
     * Starts as an empty model, so isEnableAwesomeVideo, isEnableSegmentRecord and getEventConfig
     * work before the server's config arrives.
     */
    private AwesomeConfigModel mConfigModel = new AwesomeConfigModel();

    public static WXGameDataCenter getInstance() {
        if (sInstance == null) {
            synchronized (WXGameDataCenter.class) {
                if (sInstance == null) {
                    sInstance = new WXGameDataCenter();
                }
            }
        }
        return sInstance;
    }

    public int getGameEngineType() {
        return mGameEngineType;
    }

    public void setGameEngineType(int gameEngineType) {
        mGameEngineType = gameEngineType;
    }

    public String getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(String userInfo) {
        mUserInfo = userInfo;
    }

    /** The user info as JSON; empty when none was given or it is not JSON. */
    public JSONObject getWxGameUserInfo() {
        if (mUserInfo != null) {
            try {
                // Parsed anew on each call, so every caller gets its own object and edits to it
                // are not kept.
                return new JSONObject(mUserInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Callers such as optString("openid") then get an empty string instead of failing.
        return new JSONObject();
    }

    public boolean getTestEnv() {
        return mTestEnv;
    }

    public void setTestEnv(boolean testEnv) {
        mTestEnv = testEnv;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public void setGameVersion(String gameVersion) {
        mGameVersion = gameVersion;
    }

    public CgiDeviceInfo getCgiDeviceInfo() {
        return mCgiDeviceInfo;
    }

    public void setCgiDeviceInfo(CgiDeviceInfo cgiDeviceInfo) {
        mCgiDeviceInfo = cgiDeviceInfo;
    }

    public String getSdkVersion() {
        // Read from WXLivePush on each call rather than stored here.
        return WXLivePush.sharedInstance().getVersion();
    }

    public AwesomeConfigModel getConfigModel() {
        return mConfigModel;
    }

    public void setConfigModel(AwesomeConfigModel configModel) {
        mConfigModel = configModel;
    }

    public boolean isEnableAwesomeVideo() {
        return mConfigModel.getEnable();
    }

    public boolean isEnableSegmentRecord() {
        return mConfigModel.getEnableSegmentRecord();
    }

    public AwesomeEventConfig getEventConfig() {
        return mConfigModel.getEventConfig();
    }
}

/*
 * Drives a game-side live streaming session from one process-wide instance. checkSupport checks
 * storage, API level, the installed companion app version and a server whitelist, then loads the
 * live widget WebView or the activity WebView and routes messages between those pages, the game
 * delegate and the ilink library. Publishing follows the state in mState: a pushed URL prepares an
 * RtmpPusher, startPublish or onLiveStart moves to STARTING, pusher connect event 2 runs startLive
 * (LIVING), and stopLive goes through STOPPING to IDLE once onFrameCaptureEnd tears everything
 * down. While LIVING, the encoder returns SPS/PPS and H.264 data through the IH264DataSink methods
 * to the pusher and an optional debug file, while AudioCapture receives game, voice and team PCM.
 * The host activity must forward its intent, resume, pause, focus, permission and activity-result
 * callbacks for login, focus and pause handling to work.
 */
package com.tencent.wx.gamelive;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.ilinklive.IlinkLiveCallback;
import com.tencent.ilinklive.IlinkLiveImpl;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.audio.AudioCollector;
import com.tencent.wx.gamelive.audio.HeadsetPlugObserver;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.codec.IH264DataSink;
import com.tencent.wx.gamelive.codec.TextureEncoder;
import com.tencent.wx.gamelive.codec.VideoEncoderCore;
import com.tencent.wx.gamelive.event.CheckSupportCallback;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.live.activity.WxLiveActivityManager;
import com.tencent.wx.gamelive.log.UploadLogManager;
import com.tencent.wx.gamelive.pusher.OnRtmpPushEvent;
import com.tencent.wx.gamelive.pusher.RtmpPusher;
import com.tencent.wx.gamelive.render.TextureRender;
import com.tencent.wx.gamelive.util.DeviceInfo;
import com.tencent.wx.gamelive.util.GameEngineUtils;
import com.tencent.wx.gamelive.util.NetworkUtil;
import com.tencent.wx.gamelive.util.PackageMgrHelper;
import com.tencent.wx.gamelive.util.WxApiHelper;
import com.tencent.wx.gamelive.view.LiveControllerView;
import com.tencent.wx.gamelive.view.WxGameJsBridge;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IH264DataSink so the VideoEncoderCore built in prepareEncoderInputSurface, which gets
 * this object as its sink, delivers encoded video here. Implements OnRtmpPushEvent so the
 * RtmpPusher built in prepareRtmpPush reports connection, bitrate and stats events back.
 */
public class WXLivePush implements IH264DataSink, OnRtmpPushEvent, WXLivePushInterface {
    private static final String TAG = "WXGameLive.WXLivePush";
    /**
     * Key frame interval value restored by init; setMediaFormat accepts values up to MAX_GOP.
     */
    static public final int DEFAULT_GOP = 2;
    private static final int DEFAULT_VIDEO_FPS = 30;
    /**
     * Upper bounds applied with Math.min in both setMediaFormat overloads; smaller values are
     * never raised, so a requested resolution of 1440 becomes 1080 while 360 stays 360.
     */
    private static final int MAX_VIDEO_RESOLUTION = 1080;
    private static final int MAX_VIDEO_FPS = 60;
    private static final int MAX_VIDEO_BITRATE = 20000;
    private static final int MAX_GOP = 20;
    private static final float MAX_GAME_MIX_FACTOR = 1f;
    /**
     * Request code sent with the RECORD_AUDIO request in startLive; onRequestPermissionsResult
     * reports a granted mic to onStartLive only when this code comes back.
     */
    static private final int REQUEST_AUDIO_RECORD = 1001;
    /**
     * Result codes given to ICheckSupportCallback.onResult: the non-negative ones say whether
     * live, activity or both are allowed, and each negative one names the check in checkSupport
     * that failed.
     */
    static public final int LIVE_SUPPORT = 0;
    static public final int LIVE_ONLY_SUPPORT_LIVE = 1;
    static public final int LIVE_ONLY_SUPPORT_ACTIVITY = 2;
    static public final int LIVE_UNSUPPORT_SDK_VERSION = -1 ;
    static public final int LIVE_UNSUPPORT_GL_VERSION = -2 ;
    static public final int LIVE_UNSUPPORT_WX_NOTFOUND = -3;
    static public final int LIVE_UNSUPPORT_WX_VERSION = -4;
    static public final int LIVE_UNSUPPORT_NOT_WHITELIST = -5;
    static public final int LIVE_UNSUPPORT_RESP_ERR = -6;
    static public final int LIVE_UNSUPPORT_JSON_INVALID = -7;
    static public final int LIVE_UNSUPPORT_NETWORK_ERR = -8;
    static public final int LIVE_UNSUPPORT_ILINK_APPID_FAIL = -9;
    static public final int LIVE_UNSUPPORT_STORAGE_ERR = -10;

    static public final int GAME_WEBVIEW_TYPE_LIVE = 0;
    static public final int GAME_WEBVIEW_TYPE_ACTIVITY = 1;

    /**
     * Engine type passed to the checkSupport overload, stored in WXGameDataCenter and used by
     * GameEngineUtils.getActivity to find the host activity; startPublish, autoTest and startLive
     * look up GMAE_ENGINE_TYPE_UNITY.
     */
    static public final int GMAE_ENGINE_TYPE_UNITY = 0;
    static public final int GMAE_ENGINE_TYPE_COCOS = 1;
    static public final int GMAE_ENGINE_TYPE_UE = 2;

    /**
     * Value sent as the content of the applicationPause message by sendGameStatusToH5: 0 from
     * onResume, 1 from onPause.
     */
    private static final int GAME_STATE_FOREGROUD = 0;
    private static final int GAME_STATE_BACKGROUD = 1;

    private String mGameName;
    private String mGameAppId;
    private String mUserId;
    private String mIlinkAppId;
    private String mLiveUrl;
    private String mActivityUrl;
    private String mSdkDir;
    private boolean mDebugLiveWidget = false;
    /**
     * Injected as an integer into the page environment script; enableStartChannelLive sets it to 1
     * or 0.
     */
    private int mSupportStartChannelLive = 1;

    private LiveControllerView mLiveControllerView;
    /**
     * First launch message received; kept until onFrameCaptureEnd or onDestroy clears it, so
     * onMessageFromWeChat ignores further messages in between.
     */
    private String mMsgFromWeChat;
    /**
     * Raw server answer from checkSupport, returned by getServerConfigInfo and injected into the
     * page. A non-null value tells onMessageFromWeChat that the check has already answered, so it
     * may load the widget.
     */
    private String mCheckSupportInfo;
    private Context mContext;
    /**
     * Checked by most stream callbacks: frame, stats and error events are dropped outside LIVING,
     * and connect and push events are dropped in STOPPING or IDLE.
     */
    private LiveState mState;
    private WxGameJsBridge mGameJsBridge;
    /**
     * Set when a page asks for focus while the activity window lacks it; onWindowFocusChanged then
     * applies the focusable flags and clears it.
     */
    private boolean mWebViewRequestFocus;
    /**
     * Whether the environment script has been injected for the current page load; reset on page
     * start and when the widget closes.
     */
    private boolean mIsInjected;
    private boolean mIsIlinkInited = false;
    private boolean mIsAudioRecordGranted = false;
    private boolean mIsMute = false;
    private LiveCallback mLiveCallback;
    /**
     * Activity page geometry, filled from server data by ParseUserData. showActivityWebView
     * replaces a value only with a positive argument, so passing 0 keeps the stored one.
     */
    private int activityX = 0;
    private int activityY = 0;
    private int activityWidth = 0;
    private int activityHeight = 0;

    /**
     * Opened only when a debug folder existed at startLive; receives raw SPS/PPS and H.264 data
     * and is closed in onFrameCaptureEnd.
     */
    private OutputStream mH264File;
    private String mRtmpUrl;
    private int mVideoResolution = 720;
    /**
     * Configured video bitrate, stored in thousands: prepareRtmpPush and both changeBitrate paths
     * receive it multiplied by 1000, so the default 2000 becomes 2000000.
     */
    private int mVideoBitrate = 2000;
    /**
     * Last bitrate requested by the pusher's event 1, divided by 1000 to match mVideoBitrate. It
     * is 0 when no such request has come yet. A value under 80% of mVideoBitrate turns the
     * reported push status into 5.
     */
    private int mTargetVideoBitrate = 0;
    private int mVideoFps = DEFAULT_VIDEO_FPS;
    private int mGop = DEFAULT_GOP;
    /**
     * Capped at 1 by setMediaFormat and handed to AudioCapture.setGameMixFactor in startLive.
     */
    private float mGameMixFactor = 0.25f;
    private int mAudioProcessFlag = 0;
    private int mAudioProcessFlagHw = 8;
    private boolean mEnableInnerAudioRecord = false;
    private boolean mEnableInnerAudioAuth = true;
    private int mSampleRate = 16000;
    /**
     * Passed unchanged to TextureRender.start; only the longer setMediaFormat overload sets it.
     */
    private int mReadFbo = 0;

    private boolean mSRGB = true;
    private boolean mUseVulkan = false;

    private boolean mVocalEnhance = false;
    private boolean mGvoiceLiveMode = false;
    private boolean mTestEnv = false;
    /**
     * Set to -1 by startLive, reset to 0 by every stats report, and raised by one for each rtmp
     * state 0 notification. For example, startLive followed by two notifications takes it from -1
     * to 1.
     */
    private int mReconnectCount = -1;

    /**
     * Kept so a pusher built later in prepareRtmpPush receives the same setting; cleared at
     * teardown.
     */
    private String mExtraSettingParam = null;

    // 单例变量
    private static volatile WXLivePush mInstance;

    /**
     * Pipeline objects created per session by startLive and prepareEncoderInputSurface, then
     * released and nulled by onFrameCaptureEnd. The null checks on them guard calls that arrive
     * outside a session.
     */
    private TextureRender mTextureRender = null;
    private TextureEncoder mVideoEncoder = null;
    private VideoEncoderCore mEncoderCore = null;
    private AudioCapture mAudioCapture = null;
    private AudioCollector mAudioCollector = null;
    private RtmpPusher mRtmpPusher = null;
    private HeadsetPlugObserver mHeadsetPlugObserver = null;
    private ILiveEventDelegate mLiveEventDelegate;

    private String currentRoundId = "";
    /**
     * Makes initXLog do its setup only once per instance.
     */
    private boolean hasInitXlog = false;
    /**
     * Set from the server's disable_log_auto_upload flag and passed to checkLogUploadExpected.
     */
    private boolean disableLogUpload = false;
    /**
     * Ensures the previous-session diagnosis check runs only once, from whichever of init or the
     * check response reaches it first.
     */
    private boolean isLogDiagnosed = false;

    /**
     * Overrides the state directly, without any of the side effects that startLive or stopLive
     * perform.
     */
    public void setmState(LiveState mState) {
        this.mState = mState;
    }
    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    static public WXLivePush sharedInstance() {
        if (mInstance == null) {
            synchronized (WXLivePush.class) {
                if (mInstance == null) {
                    mInstance = new WXLivePush();
                }
            }
        }
        return mInstance;
    }
    /**
     * User info parsed in checkSupport, with renderer removed. invokeGame reads it for
     * finishLoadActivity and sends nothing while it is null.
     */
    private JSONObject userJson;

    /**
     * Authorization task from requireAuthorize. authorizeFinish forwards a result only while this
     * is non-zero and then resets it, so a repeated result is ignored.
     */
    private long mTaskId = 0;

    public void setmTaskId(long mTaskId) {
        this.mTaskId = mTaskId;
    }

    /**
     * Makes onResume read the launch intent only on its first call; later intents arrive through
     * onNewIntent.
     */
    private boolean mFirstLaunch = true;

    /**
     * Records getVersion() in a private preferences file under a fixed key. It writes only when
     * nothing is stored (the "----" default) or the stored string differs, so repeated checks with
     * the same version do not write.
     */
    private void registerBuglySdk() {
        if(mContext == null) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        String key = "02d4257c3a";
        String value = sp.getString(key, "----");
        String version = getVersion();
        if(value.equals("----") || (!version.equals(value))) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString(key, version);
            editor.apply();
        }
    }

    /**
     * Returns the app's external files dir plus "/wxgamelive/", or null when external storage is
     * unavailable. checkSupport maps null to LIVE_UNSUPPORT_STORAGE_ERR; other code appends
     * "ilink" or "debug.h264" to the result.
     */
    private String getSdkDir(Context context) {
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            return null;
        }
        return externalDir.getAbsolutePath() + "/wxgamelive/";
    }

    /**
     * Resets the video format to defaults, so a setMediaFormat call made before init is
     * overwritten; bitrate becomes 3000 here although the field starts at 2000. It also runs the
     * one-time diagnosis check and loads the widget if a launch message arrived before the check
     * succeeded.
     */
    public void init(String gameName, String gameAppId, String ilinkAppId) {
        android.util.Log.i(TAG, "gameName: " + gameName + "  gameAppId: " + gameAppId + " sdk Version: " + getVersion());
        mGameName = gameName;
        mGameAppId = gameAppId;
        mIlinkAppId = ilinkAppId;
        mVideoResolution = 720;
        mVideoBitrate = 3000;
        mVideoFps = DEFAULT_VIDEO_FPS;
        mGop = DEFAULT_GOP;
        if (!isLogDiagnosed) {
            isLogDiagnosed = true;
            checkIfLastTimeLivingHasException();
        }

        if(mMsgFromWeChat != null) {
            loadLiveWidget();
        }

    }
    public void enableVulkan(boolean enable) {
        mUseVulkan = enable;
    }

    public ILiveEventDelegate getILiveEventDelegate(){

        Log.i(TAG, "getILiveEventDelegate : " + mLiveEventDelegate);

        return mLiveEventDelegate;
    }

    /**
     * Runs local checks in order (storage dir, API level 24, installed app version) and posts the
     * first failure to the main thread. Only when all pass does it parse the user JSON and ask the
     * server, whose answer decides the final code. Even a failed check stores mContext, the test
     * flag and the user info.
     */
    @Override
    public void checkSupport(String userJSon, Context context, boolean test, ICheckSupportCallback callback) {

        // For a non-activity context the activity is looked up by the stored engine type instead;
        // the lookup's return value is not kept here.
        if(context instanceof Activity){
            GameEngineUtils.set_activity((Activity)context);
        }
        else{
            GameEngineUtils.getActivity(WXGameDataCenter.getInstance().getGameEngineType());
        }

        mContext = context;
        mTestEnv = test;

        // Tells the server whether a launch message was already received.
        int fromWeChat = 0;
        if (mMsgFromWeChat != null) {
            fromWeChat = 1;
        }

        registerBuglySdk();

        if(callback == null){
            callback = new CheckSupportCallback();
        }
        // the user info may carry an access token, so only its size is logged
        android.util.Log.i(TAG, "userJson length: " + (userJSon == null ? 0 : userJSon.length()));

        WXGameDataCenter.getInstance().setUserInfo(userJSon);

        int errcode = LIVE_UNSUPPORT_SDK_VERSION;
        String errMsg = null;
        mSdkDir = getSdkDir(mContext);
        if (mSdkDir == null) {
            errcode = LIVE_UNSUPPORT_STORAGE_ERR;
            errMsg = "Storage is not currently available!";
        } else if (android.os.Build.VERSION.SDK_INT < 24) {
            errcode = LIVE_UNSUPPORT_SDK_VERSION;
            errMsg = "System Version does not support!";
        } else {
            // Compares the first three dot-separated numbers of the installed version: 6.x.x and
            // 7.0.0 through 7.0.15 are rejected, while 7.0.16, 7.1.0 and 8.0.1 pass.
            String ver = PackageMgrHelper.getAppVersion(mContext, "com.tencent.mm");
            if (ver != null) {
                String[] verArr = ver.split("\\.");
                int majorVer = Integer.parseInt(verArr[0]);
                int minorVer = Integer.parseInt(verArr[1]);
                int patchVer = Integer.parseInt(verArr[2]);
                if (majorVer < 7 || (majorVer == 7 && minorVer == 0 && patchVer <= 15)) {
                    errcode = LIVE_UNSUPPORT_WX_VERSION;
                    errMsg = "WeChat Version does not support!";
                } else {
                    errcode = 0;
                }
            } else {
                errcode = LIVE_UNSUPPORT_WX_NOTFOUND;
                errMsg = "WeChat is not installed!";
            }
        }
        // Posting even the local failure keeps the callback on the main thread in every outcome,
        // as with the server answer.
        if (errcode != 0) {
            ICheckSupportCallback finalCallback = callback;
            int finalErrcode = errcode;
            String finalErrMsg = errMsg;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    finalCallback.onResult(finalErrcode, finalErrMsg);
                }
            });
        } else {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // Shifting total bytes right by 20 bits gives MiB: 4294967296 bytes becomes 4096.
            long mem = (memInfo.totalMem >> 20); // mem(M)

            // Reads renderer and openid, which must be present, and appid, which may be missing,
            // from the user JSON. It then removes renderer before the JSON is sent on. If parsing
            // fails the exception is only printed and the original string is sent.
            try {
                userJson = new JSONObject(userJSon);
                String rendererStr = userJson.getString("renderer");
                mUserId = userJson.getString("openid");
                mGameAppId = userJson.optString("appid");
                userJson.remove("renderer");
                userJSon = userJson.toString();
                TextureRender.setRenderer(rendererStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String renderer = TextureRender.getRenderer();
            String deviceBrand = DeviceInfo.getDeviceBrand();
            // Device description sent with the check; the renderer is whatever TextureRender
            // holds, which is the earlier value if the user JSON had none.
            String deviceInfo = String.format("{\"device_name\":\"%s\",\"os_version\":\"Android%s\",\"hardware\":\"%s\",\"mem\":%d,\"renderer\":\"%s\",\"brand\":\"%s\"}",
                    DeviceInfo.getDeviceModel(), android.os.Build.VERSION.RELEASE, android.os.Build.HARDWARE, mem, renderer, deviceBrand);
            android.util.Log.i(TAG, "deviceInfo: " + deviceInfo);
            ICheckSupportCallback finalCallback1 = callback;

            // The server answer arrives in this NetworkCallback, and every outcome posts onResult
            // to the main thread.
            NetworkUtil.checkUserLiveStatus(new NetworkUtil.NetworkCallback() {
                    // Starts at -10, below every code onResponse can assign, so onFailure reports
                    // a network error only when no response has been handled before it.
                    int result = LIVE_UNSUPPORT_STORAGE_ERR;
                @Override
                public void onFailure() {
                    android.util.Log.i(TAG, "onFailure");
                    WXLivePush.this.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result > LIVE_UNSUPPORT_STORAGE_ERR) {
                                return;
                            }
                            finalCallback1.onResult(LIVE_UNSUPPORT_NETWORK_ERR, "Network/Server error!");
                        }
                    });
                }

                @Override
                public void onResponse(String str) {
                    android.util.Log.i(TAG, "onResponse resp: " + str);

                    String errMsg = null;
                    mCheckSupportInfo = str;
                    try {
                        // errcode 0 with is_whitelist gives LIVE_SUPPORT or
                        // LIVE_ONLY_SUPPORT_LIVE, opens logging and runs init, which may load the
                        // widget. Without is_whitelist, is_activity_whitelist gives
                        // LIVE_ONLY_SUPPORT_ACTIVITY; otherwise the result is NOT_WHITELIST.
                        // ParseUserData runs first so addresses and app ids are in place before
                        // init uses them.
                        JSONObject object = new JSONObject(str);
                        int code = object.getInt("errcode");
                        if (code == 0) {
                            JSONObject data = object.getJSONObject("data");
                            Boolean isWhitelist = data.optBoolean("is_whitelist");
                            Boolean isActivityWhitelist = data.optBoolean("is_activity_whitelist", false);
                            ParseUserData(data);
                            if (isWhitelist) {
                                if (isActivityWhitelist) {
                                    result = LIVE_SUPPORT;
                                } else {
                                    result = LIVE_ONLY_SUPPORT_LIVE;
                                }
                                errMsg = "";
                                initXLog(mContext);
                                init(mGameName, mGameAppId, mIlinkAppId);
                            } else {
                                if (!isActivityWhitelist) {
                                    result = LIVE_UNSUPPORT_NOT_WHITELIST;
                                    errMsg = "Not in whitelist!";
                                } else {
                                    errMsg = "";
                                    result = LIVE_ONLY_SUPPORT_ACTIVITY;
                                    initXLog(mContext);
                                }
                            }
                        } else if (code == -10125010) {
                            result = LIVE_UNSUPPORT_ILINK_APPID_FAIL;
                            errMsg = "Live Respond get ilink Appid failed.";
                        } else {
                            result = LIVE_UNSUPPORT_RESP_ERR;
                            errMsg = "Respond is invalid!";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = LIVE_UNSUPPORT_JSON_INVALID;
                        errMsg = "Json format is invalid!";
                    }
                    // Any allowed result runs the one-time diagnosis check; on the whitelisted
                    // path init has normally done it already.
                    if(result >= 0) {
                        if(!isLogDiagnosed){
                            isLogDiagnosed = true;
                            checkIfLastTimeLivingHasException();
                        }
                    }
                    int finalResult = result;
                    String finalErrMsg = errMsg;
                    WXLivePush.this.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finalCallback1.onResult(finalResult, finalErrMsg);
                        }
                    });
                }
            }, userJSon, deviceInfo, mTestEnv, fromWeChat);
        }
    }

    /**
     * Stores the engine type so later activity lookups use it, then passes the activity found for
     * that type as the context.
     */
    @Override
    public void checkSupport(String userJSon,int type,boolean test, ICheckSupportCallback callback)
    {
        WXGameDataCenter.getInstance().setGameEngineType(type);
        checkSupport(userJSon, GameEngineUtils.getActivity(type), test, callback);
    }

    /**
     * Defaults the engine type to GMAE_ENGINE_TYPE_UNITY.
     */
    @Override
    public void checkSupport(String userJSon,boolean test, ICheckSupportCallback callback) {
        checkSupport(userJSon,GMAE_ENGINE_TYPE_UNITY,test,callback);
    }

    /**
     * Posts to mContext's main looper; before any context is set, tasks, check results included,
     * are dropped.
     */
    private void runOnMainThread(Runnable task) {
        if(mContext == null) {
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(task);
    }

    /**
     * Sets up both log back ends in "<sdk dir>ilink" only once. If no storage dir can be found it
     * returns without setting hasInitXlog, so a later call tries again.
     */
    public void initXLog(final Context context) {
        if(hasInitXlog) {
            return;
        }
        if (mSdkDir == null) {
            mSdkDir = getSdkDir(context);
        }
        if (mSdkDir == null) {
            android.util.Log.i(TAG, "mSdkDir = null !!");
            return;
        }
        String ilinkDir = mSdkDir + "ilink";
        android.util.Log.i(TAG, "ilinkDir = " + ilinkDir);
        IlinkLiveImpl.getInstance().initXlog(context, ilinkDir,mTestEnv);
        IlinkLiveImpl.getInstance().initZlog(ilinkDir,true,1);
        hasInitXlog = true;
    }

    @Override
    public void setLiveUrl(String liveUrl) {
        if (liveUrl.length() > 8) {
            mLiveUrl = liveUrl;
        }
        Log.i(TAG, "setLiveUrl: " + mLiveUrl);
    }

    public void setActivityUrl(String activityUrl) {
        if (activityUrl.length() > 8) {
            mActivityUrl = activityUrl;
        }
        Log.d(TAG, "setActivityUrl: " + mActivityUrl);
    }

    public void enableStartChannelLive(boolean enable) {
        mSupportStartChannelLive = (enable ? 1 : 0);

    }

    /**
     * Only the first message is kept until cleared. With the widget open, a launch message is sent
     * to both pages; otherwise the widget is loaded now only if checkSupport's answer is already
     * stored, and init loads it when the answer comes later.
     */
    @Override
    public void onMessageFromWeChat(String msg) {
        if (mMsgFromWeChat != null) {
            return;
        }
        mMsgFromWeChat = msg;
        if (mLiveControllerView != null) {
            JSONObject wechatLaunch = new JSONObject();
            try {
                wechatLaunch.put("type", "launchFromWeChat");
                wechatLaunch.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeJs(wechatLaunch.toString());
            invokeActivityWebViewJs(wechatLaunch.toString());
        } else {
            if (mCheckSupportInfo != null) {
                loadLiveWidget();
            }
        }
    }
    @Override
    public boolean isWidgetExisted()
    {
        return mLiveControllerView != null;
    }
    @Override
    public boolean isActivityWidgetExisted()
    {
        return WxLiveActivityManager.getInstance().isActivityWebViewExisted();
    }

    /**
     * Runs on the UI thread and needs mContext to be an Activity. An existing widget with ilink
     * ready only produces a toast. Otherwise it builds the callback, headset observer, ilink
     * (once), JS bridge and view, registers the page with ilink and shows it.
     */
    @Override
    public void loadLiveWidget() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveControllerView != null && mIsIlinkInited)
                {
                    if (mLiveEventDelegate != null) {
                        mLiveEventDelegate.onToast("直播挂件已经存在！");
                    }
                    return;
                }
                mLiveCallback = new LiveCallback();
                mHeadsetPlugObserver = new HeadsetPlugObserver(new HeadsetPlugObserver.HeadsetPlugListener() {
                    @Override
                    public void onHeadsetPlug(int state) {
                        onNotifyHeadsetState(state);
                    };
                }, mContext);
                mHeadsetPlugObserver.registerHeadsetPlugReceiver();
                if (!mIsIlinkInited) {
                    initILink();
                }
                IlinkLiveImpl.getInstance().setCallback(mLiveCallback);
                // Js bridge
                mGameJsBridge = new WxGameJsBridge(mContext.getApplicationContext());
                mGameJsBridge.setmCallback(new WxGameJsBridge.Callback() {
                    @Override
                    public void onCallback(String param, long cbId) {
                        callbackToJs(param, cbId);
                    }
                });
                mLiveControllerView = new LiveControllerView(mContext);

                // A built-in page address is used when neither setLiveUrl nor server data supplied
                // one, and the debug flag replaces whatever address was chosen.
                if (mLiveUrl == null) {
                    mLiveUrl = "https://game.weixin.qq.com/cgi-bin/h5/static/ilink_live_widget/web/shipinhao/index.html";
                }
                if (mDebugLiveWidget) {
                    mLiveUrl = "https://mmgame.qpic.cn/pelronix/WGFE/ilink_live_widget/preview/web/shipinhao/index.html";
                }
                Log.i(TAG, "LiveUrl: " + mLiveUrl);
                IlinkLiveImpl.getInstance().addLiveWebView(mLiveControllerView.getWebView(), mLiveUrl, 0);
                // Exposes the bridge to page scripts under the name WxGameJsBridge; its callbacks
                // return to the widget page through callbackToJs.
                mLiveControllerView.getWebView().addJavascriptInterface(mGameJsBridge.getJsBridge(), "WxGameJsBridge");
                mLiveControllerView.show();
            }
        });

    }

    /**
     * Stores each positive argument and keeps the old value for zero or negative ones, so
     * showActivityWebView(0, 0, 0, 0, ...) reuses geometry from server data or an earlier call.
     */
    public void showActivityWebView(int x, int y, int width, int height, boolean forceShow) {
        if(x > 0) {
            activityX = x;
        }
        if(y > 0) {
            activityY = y;
        }
        if(width > 0) {
            activityWidth = width;
        }
        if(height > 0) {
            activityHeight = height;
        }
        Log.i(TAG, "showActivityWebView，x:%d,y:%d,width:%d,height:%d", activityX, activityY, activityWidth, activityHeight);
        WxLiveActivityManager.getInstance().showActivityWebView(activityX, activityY, activityWidth, activityHeight, forceShow);
    }

    /**
     * Builds a separate JS bridge whose callbacks go to the activity page and assigns it to
     * mGameJsBridge. It then gives the manager the activity address, an init Runnable that starts
     * ilink and installs a new LiveCallback, and the current mIsIlinkInited value.
     */
    public void preloadActivity() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameJsBridge = new WxGameJsBridge(mContext.getApplicationContext());
                mGameJsBridge.setmCallback(new WxGameJsBridge.Callback() {
                    @Override
                    public void onCallback(String param, long cbId) {
                        WxLiveActivityManager.getInstance().callbackToActivityWebViewJs(param, cbId);
                    }
                });
                WxLiveActivityManager.getInstance().preLoadActivityWebView(mActivityUrl, new Runnable() {
                    @Override
                    public void run() {
                        initILink();
                        mLiveCallback = new LiveCallback();
                        IlinkLiveImpl.getInstance().setCallback(mLiveCallback);
                    }
                }, mIsIlinkInited, mGameAppId);
            }
        });
    }

    /**
     * Both steps run in one UI-thread task; preloadActivity's own runOnUiThread runs inline there
     * because it is already on the UI thread.
     */
    @Override
    public void loadLiveActivity(int x, int y, int width, int height) {
       ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preloadActivity();
                showActivityWebView(x, y, width, height, false);
            }
        });
    }

    @Override
    public void closeActivity() {
        // Taken before the close clears it: called off the UI thread, the clean-up runs later.
        final WebView activityWebView = getActivityWebView();
        WxLiveActivityManager.getInstance().closeActivityWebView(new Runnable() {
            @Override
            public void run() {
                IlinkLiveImpl.getInstance().removeLiveWebView(activityWebView);
                // ilink is shut down only when no live widget remains, since both pages share one
                // ilink session.
                if(mLiveControllerView == null) {
                    Log.d(TAG, "IlinkLiveCallback: uninitIlink");
                    IlinkLiveImpl.getInstance().uninitLive();
                    Log.d(TAG, "IlinkLiveCallback: uninitIlink ok");
                    mIsIlinkInited = false;
                    Log.appenderFlush();
                }
            }
        });
    }
    /**
     * Null when no widget exists; LiveCallback compares incoming WebViews against this to tell the
     * two pages apart.
     */
    public WebView getWebView() {
        if (mLiveControllerView != null) {
            return mLiveControllerView.getWebView();
        }
        return null;
    }
    public WebView getActivityWebView()
    {
        return WxLiveActivityManager.getInstance().getActivityWebView();
    }
    /**
     * Brings ilink to the foreground before passing on the result. On success it sends both pages
     * a loginComplete message saying which of the two pages exist.
     */
    @Override
    public void authorizeFinish(int errcode, byte[] tdi_auth_buffer) {
        Log.i(TAG, "authorizeFinish  taskId: " + mTaskId + "  errcode: " + errcode + "  tdi_auth_buffer len: " + tdi_auth_buffer.length);
        if (mTaskId != 0 && mIsIlinkInited) {
            IlinkLiveImpl.getInstance().appWillEnterForeground();
            IlinkLiveImpl.getInstance().authorizeFinish(mTaskId, errcode, tdi_auth_buffer);
            mTaskId = 0;
            if(errcode == 0){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("type", "loginComplete");
                    obj.put("isActivityWebViewExisted", isActivityWidgetExisted());
                    obj.put("isWidgetExisted", isWidgetExisted());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeActivityWebViewJs(obj.toString());
                invokeJs(obj.toString());
            }
        } else {
            Log.w(TAG, "ilink is not initialized or authorized");
        }
    }

    /**
     * PCM feeds from the game engine; each is dropped while no AudioCapture exists, that is,
     * outside a started session.
     */
    public void sendGamePcm(ByteBuffer pcm, int length, int numBits, int nChannel, int timeStamp) {
        if (mAudioCapture != null) {
            mAudioCapture.sendGamePcm(pcm, length, numBits, nChannel, timeStamp);
        }
    }

    public void sendRecordPcm(ByteBuffer pcm, int length, int numBits, int timeStamp) {
        if (mAudioCapture != null) {
            mAudioCapture.sendVoicePcm(pcm, length, numBits, timeStamp);
        }
    }

    public void sendRemotePcm(ByteBuffer pcm, int length, int numBits, int timeStamp) {
        if (mAudioCapture != null) {
            mAudioCapture.sendTeamVoicePcm(pcm, length, numBits, timeStamp);
        }
    }

    /**
     * Manual start path: it takes the GMAE_ENGINE_TYPE_UNITY activity as context, builds a new
     * pusher and moves to STARTING. startLive runs later, when the pusher reports connect event 2.
     */
    public void startPublish(final String rtmpUrl) {
        mContext = GameEngineUtils.getActivity(GMAE_ENGINE_TYPE_UNITY);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtmpUrl == null || rtmpUrl.length() <= 8) {
                    Toast.makeText(mContext, "请先设置正确的推流地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                prepareRtmpPush(rtmpUrl);
                mRtmpPusher.startPublish();
                mState = LiveState.LIVE_STATE_STARTING;
            }
        });
    }

    /**
     * Unlike onPublishStop, this also flushes and closes the log appender after stopping.
     */
    public void stopPublish() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                stopLive();
                Log.appenderFlush();
                Log.appenderClose();
            }
        });
    }
    /**
     * Records a 15-second test clip: it starts recording under a round id made from the current
     * time, marks one event on the main thread, and stops the same round 15000 ms later.
     */
    public void autoTest(final int mode) {
        Log.i(TAG, "autoTest  invoke in java mode = %d", mode);
        currentRoundId = "Roundtest" + System.currentTimeMillis();
        WxGameAwesome.startRecording(currentRoundId, false, true);
        if(mContext == null) {
            mContext = GameEngineUtils.getActivity(GMAE_ENGINE_TYPE_UNITY);
        }
        initXLog(mContext);
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "自动化录制中,15秒后结束", Toast.LENGTH_LONG).show();
                WxGameAwesome.recordAwesomeGameEvent(0, "自动化录制");
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WxGameAwesome.stopRecording(currentRoundId);
                Toast.makeText(mContext, "自动化录制已完成", Toast.LENGTH_LONG).show();
            }
        }, 15000);
    }

    public void setAudioProcessFlag(int flag) {
        Log.i(TAG, "setAudioProcessFlag: " + flag);
        mAudioProcessFlag = flag;
    }

    public void setInnerAudioFlag(int flag) {
        Log.i(TAG, "setAudioProcessFlag: " + flag);
        mAudioProcessFlag = flag;
    }

    public void setInnerAudioFlagHw(int flag) {
        Log.i(TAG, "setAudioProcessFlagHw: " + flag);
        mAudioProcessFlagHw = flag;
    }

    /**
     * Read by the next startLive, which creates an AudioCollector only when this is true.
     */
    public void enableInnerAudioCapture(boolean enable) {
        Log.i(TAG, "enableInnerAudioRecord: " + enable);
        mEnableInnerAudioRecord = enable;
    }

    /**
     * When false, startLive does not request RECORD_AUDIO and reports onStartLive(false) instead.
     */
    public void authorizeInnerAudio(boolean enable) {
        mEnableInnerAudioAuth = enable;
    }

    public void enableDebugLiveWidget(boolean enable) {
        mDebugLiveWidget = enable;
    }

    /**
     * Asks the app's class loader for the path of the native library named nativeCapture;
     * findLibrary returns null when no such library is packaged.
     */
    public String getNativeCaptureLibPath() {
        BaseDexClassLoader classLoader = (BaseDexClassLoader) mContext.getClassLoader();
        return classLoader.findLibrary("nativeCapture");
    }

    public String getServerConfigInfo() {
        return mCheckSupportInfo;
    }

    /**
     * State -1 means the state must be looked up: the observer's current state replaces it before
     * the headset_state message goes to the widget page.
     */
    public void onNotifyHeadsetState(int state) {
        if(state == -1 && mHeadsetPlugObserver != null) {
            state = mHeadsetPlugObserver.getHeadsetState();
        }
        JSONObject headset = new JSONObject();
        try {
            headset.put("type", "headset_state");
            headset.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onHeadsetPlug: " + headset.toString());
        invokeJs(headset.toString());
    }

    /**
     * Builds a new pusher with the bitrate multiplied by 1000 and this object as its event
     * listener, then reapplies any stored extra setting; the return value is 0 on every path.
     */
    private int prepareRtmpPush(String rtmpUrl) {
        mRtmpPusher = new RtmpPusher();
        mRtmpPusher.init(rtmpUrl, mSdkDir, mVideoBitrate * 1000);
        mRtmpPusher.setOnRtmpPushEvent(this);
        if (mExtraSettingParam != null) {
            mRtmpPusher.setExtraSetting(mExtraSettingParam);
        }
        return 0;
    }

    /**
     * Tells the game through onExtraEvent that the system mic dialog is about to show; without a
     * delegate nothing is sent.
     */
    private void onShowPermissionDialog() {
        if(mLiveEventDelegate == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", "micPermission");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLiveEventDelegate.onExtraEvent(object.toString());
    }

    /**
     * Called from connect event 2 and refuses only when already LIVING. Audio is set up and
     * started before the renderer, and the state turns LIVING last, so frame and sink callbacks
     * that wait for LIVING stay ignored until everything is built.
     */
    private int startLive() {
        if (mState == LiveState.LIVE_STATE_LIVING) {
            Log.e(TAG, "startLive failed: invalid state. mState: " + mState);
            return -1;
        }

        // FLAG_NOT_TOUCH_MODAL with FLAG_NOT_FOCUSABLE lets touches outside the widget reach the
        // game and keeps the widget from taking input focus while streaming.
        if (mLiveControllerView != null) {
            mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        if (mContext==null)
        {
            mContext = GameEngineUtils.getActivity(GMAE_ENGINE_TYPE_UNITY);
        }
        String videoDebugPath = null;
        String audioDebugDir = null;
        boolean isRecordVideo = false;

        // Debug dumps are enabled just by the presence of a "debug" entry in the external files
        // dir; video then goes to debug.h264 in the sdk dir and audio debug files to the sdk dir.
        try {
            File externalDir = mContext.getExternalFilesDir(null);
            String debugFilePath = null;
            if (externalDir != null) {
                debugFilePath = externalDir.getAbsolutePath() + "/debug";
            }
            Log.i(TAG, "debugFilePath: " + debugFilePath);

            if (debugFilePath != null) {
                File fd = new File(debugFilePath);
                isRecordVideo = fd.exists();
            }

            if (!isRecordVideo) {
                Log.w(TAG, "do not save A/V frames to files");
            }

            if (isRecordVideo) {
                Log.w(TAG, "save A/V frames to files");
                videoDebugPath = mSdkDir + "debug.h264";
                audioDebugDir = mSdkDir;
                mH264File = new FileOutputStream(videoDebugPath);
                Log.i(TAG, "create video debug file path: " + videoDebugPath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Clears the previous session's adaptive bitrate so status 5 is not reported from stale
        // data.
        mTargetVideoBitrate = 0;
        // On this hardware the resolution is forced to 540 and stays so for later sessions until
        // init or setMediaFormat sets it again.
        if(Build.HARDWARE.contentEquals("hi3650")) {
            mVideoResolution = 540;
        }

        // 启动音频采集
        Log.i(TAG, "startAudioCapture");
        mAudioCapture = new AudioCapture();
        if (mEnableInnerAudioRecord) {
            mAudioCollector = new AudioCollector(mContext);
        }
        // Three outcomes. If the permission is already granted, voice starts at once and the
        // delegate hears true. If it was denied before, the delegate hears false. Otherwise the
        // dialog is requested when allowed, and onRequestPermissionsResult starts voice once the
        // answer arrives.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "android.permission.RECORD_AUDIO is granted");
            mIsAudioRecordGranted = true;
            if (mLiveEventDelegate != null) {
                mLiveEventDelegate.onStartLive(true, mVideoFps);
            }
            if (mAudioCollector != null) {
                mAudioCollector.startAudio(mAudioProcessFlagHw);
            }
            mAudioCapture.enableVoiceAudio();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)mContext, Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "android.permission.RECORD_AUDIO has denied");
                if (mLiveEventDelegate != null) {
                    mLiveEventDelegate.onStartLive(false, mVideoFps);
                }
            } else {
                if(mEnableInnerAudioAuth) {
                    Log.i(TAG, "requestPermissions : android.permission.RECORD_AUDIO ");
                    onShowPermissionDialog();
                    ActivityCompat.requestPermissions((Activity)mContext, new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_RECORD);
                } else {
                    if (mLiveEventDelegate != null) {
                        mLiveEventDelegate.onStartLive(false, mVideoFps);
                    }
                }
            }
        }
        mAudioCapture.setGameMixFactor(mGameMixFactor);
        mAudioCapture.setSampleRate(mSampleRate);
        Log.i(TAG, "mAudioProcessFlag: " + mAudioProcessFlag);
        if (mAudioProcessFlag > 0) {
            Log.i(TAG, "enablePreprocess: " + mAudioProcessFlag);
            mAudioCapture.enablePreprocess(mContext, mAudioProcessFlag);
        }
        mAudioCapture.enableVocalEnhance(mVocalEnhance);
        // In voice live mode the user id is passed to the capture; otherwise null is passed.
        mAudioCapture.startCapture(audioDebugDir, mGvoiceLiveMode ? mUserId : null);

        // 启动视频采集
        mTextureRender = new TextureRender();
        mTextureRender.start(mVideoResolution, mVideoFps, mVideoBitrate, mGop, mReadFbo, mSRGB, mUseVulkan, videoDebugPath);
        // Sets the diagnosis mark that onPause and onFrameCaptureEnd delete and that onResume sets
        // again.
        UploadLogManager.getInstance(mContext).markStartLivingForDiagnosis();
        mState = LiveState.LIVE_STATE_LIVING;
        mReconnectCount = -1;
        return 0;
    }

    /**
     * Turns pusher connection events 1 to 4 into push_status messages for the widget page; other
     * event values are only logged. Event 2 also starts the session and event 3 releases the
     * pusher, both through the UI thread.
     */
    @Override
    public void onConnectEvent(int event) {
        Log.i(TAG, "onConnectEvent  event: " + event);

        if (mState == LiveState.LIVE_STATE_STOPPING || mState == LiveState.LIVE_STATE_IDLE) {
            return;
        }

        final JSONObject status = new JSONObject();
        try {
            status.put("type", "push_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (event) {
            case 1:
                try {
                    status.put("status", 1);
                    Log.i(TAG, "onConnectEvent: " + status.toString());
                    invokeJs(status.toString());
                    invokeActivityWebViewJs(status.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From STARTING the session starts at once. While RECORDING, the recording
                        // is interrupted first and startLive runs 1000 ms later. Any other state
                        // starts nothing.
                        if (mState == LiveState.LIVE_STATE_STARTING) {
                            startLive();
                        } else if (mState == LiveState.LIVE_STATE_RECORDING) {
                            WxGameAwesome.onAwesomeRecordingInterrupt("prepare start living");
                            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startLive();
                                }
                            }, 1000);
                        }
                    }
                });
                try {
                    // Status 5 replaces the normal one when adaptation has cut the bitrate below
                    // 80%: with mVideoBitrate 3000, a target of 2000 is under 2400 and gives 5,
                    // while 2500 gives 2. A target of 0 means no adaptation yet.
                    if ((mTargetVideoBitrate > 0) && (mTargetVideoBitrate < mVideoBitrate * 0.8)) {
                        status.put("status", 5);
                    } else {
                        status.put("status", 2);
                    }
                    Log.i(TAG, "onConnectEvent: " + status.toString());
                    invokeJs(status.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the pusher is released here and the state is left as it is, so a
                        // later teardown finds the pusher already null.
                        if (mRtmpPusher != null) {
                            mRtmpPusher.uninit();
                            mRtmpPusher = null;
                        }
                    }
                });
                try {
                    status.put("status", 3);
                    Log.i(TAG, "onConnectEvent: " + status.toString());
                    invokeJs(status.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // Requests a key frame from whichever video path exists, the renderer or the
                // texture encoder.
                if (mTextureRender != null) {
                    mTextureRender.forceKeyframe();
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.requestKeyframe(true);
                }
                try {
                    if ((mTargetVideoBitrate > 0) && (mTargetVideoBitrate < mVideoBitrate * 0.8)) {
                        status.put("status", 5);
                    } else {
                        status.put("status", 4);
                    }
                    Log.i(TAG, "onConnectEvent: " + status.toString());
                    invokeJs(status.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Event 1 carries a new bitrate in the pusher's units. It goes to both video paths, and the
     * widget gets status 5 or 2 by the 80% rule; for example, 1800000 gives a target of 1800,
     * under 2400 for mVideoBitrate 3000, so 5. Other events are only logged.
     */
    @Override
    public void onStreamPushEvent(int event, int value) {
        Log.i(TAG, "onStreamPushEvent  event: " + event + " value: " + value);

        if (mState == LiveState.LIVE_STATE_STOPPING || mState == LiveState.LIVE_STATE_IDLE) {
            return;
        }
        switch (event) {
            case 1:
                mTargetVideoBitrate = value / 1000;
                if (mTextureRender != null) {
                    mTextureRender.changeBitrate(value);
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.changeBitrate(value);
                }
                final JSONObject status = new JSONObject();
                try {
                    status.put("type", "push_status");
                    if (mTargetVideoBitrate < mVideoBitrate * 0.8) {
                        status.put("status", 5);
                    } else {
                        status.put("status", 2);
                    }
                    Log.i(TAG, "onStreamPushEvent: " + status.toString());
                    invokeJs(status.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Wraps the pusher's stats JSON as a stream_info message with the current mute flag, and each
     * report resets mReconnectCount to 0. Malformed JSON is logged and dropped.
     */
    @Override
    public void onRtmpDataReportEvent(String data) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        try {
            JSONObject status = new JSONObject(data);
            status.put("type", "stream_info");
            status.put("mute", mIsMute);
            invokeJs(status.toString());
            mReconnectCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codec config from the encoder. It writes the full backing arrays of both buffers to the
     * debug file, then sends them to the pusher. The buffers must be array-backed, since
     * ByteBuffer.array throws otherwise.
     */
    @Override
    public void onSpsPpsData(ByteBuffer sps, ByteBuffer pps) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        if (mH264File != null) {
            try {
                mH264File.write(sps.array());
                mH264File.write(pps.array());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mRtmpPusher != null) {
            mRtmpPusher.sendSpsPps(sps, pps);
        }
    }

    /**
     * Only the first length bytes go to the debug file. Both outputs are skipped unless LIVING, so
     * frames arriving during pause or teardown are dropped.
     */
    @Override
    public void onH264Data(ByteBuffer buf, int length, long timestamp, boolean isKeyFrame) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        if (mH264File != null) {
            try {
                mH264File.write(buf.array(), 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mRtmpPusher != null) {
            mRtmpPusher.sendH264VideoData(buf, length, timestamp, isKeyFrame);
        }
    }

    /**
     * Accepts LIVING, PAUSE or STARTING and logs anything else. Moving to STOPPING at once makes
     * the stream callbacks ignore events while the renderer stops asynchronously.
     */
    private void stopLive() {
        if (mState != LiveState.LIVE_STATE_LIVING && mState != LiveState.LIVE_STATE_PAUSE && mState != LiveState.LIVE_STATE_STARTING) {
            Log.e(TAG, "stopLive failed: invalid state. mState: " + mState);
            return;
        }
        mState = LiveState.LIVE_STATE_STOPPING;
        if (mTextureRender != null) {
            mTextureRender.stop(new TextureRender.StopListener() {
                @Override
                public void onStopEnd() {
                    Log.d(TAG, "TextureRender.StopListener callback");
                    onFrameCaptureEnd();
                }
            });
        } else {
            // Stopped in STARTING before connect event 2 built the renderer: no frame is being
            // produced, so the teardown (pusher included) starts without waiting.
            onFrameCaptureEnd();
        }
    }

    /**
     * The flag is always stored; it appears in stream_info and is checked when the mic permission
     * arrives later. The voice track switches now only if capture exists and permission was
     * granted.
     */
    public void muteMic(boolean mute) {
        mIsMute = mute;
        if (mAudioCapture != null && mIsAudioRecordGranted) {
            if (mute) {
                mAudioCapture.disableVoiceAudio();
            } else {
                mAudioCapture.enableVoiceAudio();
            }
        }
    }

    /**
     * Caps each video value, then applies bitrate (times 1000), mix factor, preprocessing and
     * vocal enhance to running components at once. Resolution, fps, gop, sample rate, read FBO and
     * sRGB only take effect at the next startLive or encoder creation.
     */
    public void setMediaFormat(int videoResolution, int videoBitrate, int videoFps, int gop, float gameMixFactor,
        int sampleRate, int audioProcessFlag,int readFbo, boolean srgb, boolean vocalEnhance, boolean gvoiceLiveMode) {
        mVideoResolution = Math.min(videoResolution, MAX_VIDEO_RESOLUTION);
        mVideoBitrate = Math.min(videoBitrate, MAX_VIDEO_BITRATE);
        mVideoFps = Math.min(videoFps, MAX_VIDEO_FPS);
        mGop = Math.min(gop, MAX_GOP);
        mGameMixFactor = Math.min(gameMixFactor, MAX_GAME_MIX_FACTOR);
        mAudioProcessFlag = audioProcessFlag;
        mSampleRate = sampleRate;
        mReadFbo = readFbo;
        mSRGB = srgb;
        mVocalEnhance = vocalEnhance;
        mGvoiceLiveMode = gvoiceLiveMode;
        if (mTextureRender != null) {
            mTextureRender.changeBitrate(mVideoBitrate * 1000);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.changeBitrate(mVideoBitrate * 1000);
        }
        if (mAudioCapture != null) {
            mAudioCapture.setGameMixFactor(mGameMixFactor);
            mAudioCapture.enablePreprocess(mContext, audioProcessFlag);
            mAudioCapture.enableVocalEnhance(mVocalEnhance);
        }
    }

    /**
     * Shorter overload: it uses the same caps but leaves audio processing, read FBO, sRGB, vocal
     * enhance and voice mode unchanged, and pushes only the bitrate to running encoders.
     */
    @Override
    public void setMediaFormat(int videoResolution, int videoBitrate, int videoFps, int gop, int sampleRate, float gameMixFactor) {
        Log.i(TAG, "setMediaFormatDebug resolution: " + videoResolution +
                " bitrate: " + videoBitrate + "  fps: " + videoFps +
                "  sampleRate: " + sampleRate + "  gameMixFactor: " + gameMixFactor);

        mVideoResolution = Math.min(videoResolution, MAX_VIDEO_RESOLUTION);
        mVideoBitrate = Math.min(videoBitrate, MAX_VIDEO_BITRATE);
        mVideoFps = Math.min(videoFps, MAX_VIDEO_FPS);
        mGop = Math.min(gop, MAX_GOP);
        mGameMixFactor = Math.min(gameMixFactor, MAX_GAME_MIX_FACTOR);
        mSampleRate = sampleRate;

        if (mTextureRender != null) {
            mTextureRender.changeBitrate(mVideoBitrate * 1000);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.changeBitrate(mVideoBitrate * 1000);
        }
    }

    /**
     * Stored for pushers built later and forwarded to the current one if there is one.
     */
    public void setExtraSetting(String paramJson) {
        mExtraSettingParam = paramJson;
        if (mRtmpPusher != null) {
            mRtmpPusher.setExtraSetting(paramJson);
        }
    }

    /**
     * Decodes with Base64 flag 0 (DEFAULT) and turns the bytes into a String with the platform
     * default charset before sending. Undecodable input is logged and dropped, and so is any input
     * while no pusher exists.
     */
    public void setSEI(String seiBase64) {
        byte[] data = null;
        try {
            data = Base64.decode(seiBase64, 0);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "invalid sei");
            return;
        }
        if (mRtmpPusher != null) {
            mRtmpPusher.sendSEI(new String(data));
        }
    }

    /**
     * Does nothing without a widget. Focus is given only if the activity window has it now;
     * otherwise the widget stays non-focusable and the request waits in mWebViewRequestFocus.
     */
    public void setWebViewFocusable(boolean webViewFocusable) {
        if (mLiveControllerView == null) {
            return;
        }
        mWebViewRequestFocus = webViewFocusable;
        if (webViewFocusable) {
            Log.i(TAG, "setWebViewFocusable: " + webViewFocusable + "  hasWindowFocus: " + ((Activity)mContext).hasWindowFocus());
            if (((Activity)mContext).hasWindowFocus()) {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mWebViewRequestFocus = false;
            } else {
                // wait for window focus changed
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } else {
            mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void setWebViewSize(int width, int height) {
        if (mLiveControllerView != null) {
            mLiveControllerView.setSize(width, height);
        }
    }

    public void lockWebView(Rect roi) {
        if (mLiveControllerView != null) {
            mLiveControllerView.lock(roi);
        }
    }

    public void unlockWebView() {
        if (mLiveControllerView != null) {
            mLiveControllerView.unlock();
        }
    }

    public void setWebViewScrollRange(boolean push, Rect roi) {
        if (mLiveControllerView != null) {
            if (push) {
                mLiveControllerView.pushScrollRect(roi);
            } else {
                mLiveControllerView.popScrollRect();
            }
        }
    }

    /**
     * A platform intent whose message contains the live marker goes to onMessageFromWeChat.
     * Otherwise a non-empty auth buffer goes to authorizeFinish, with -1 used when the error code
     * extra is absent.
     */
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                android.util.Log.i(TAG, "onNewIntent: " + bundle.toString());
                if (bundle.getString("platform", "").equals("WeChat")) {
                    String msg = bundle.getString("_wxobject_message_ext", "");
                    if (msg.contains("WeChatLive_ShiPinHao")) {
                        onMessageFromWeChat(msg);
                    } else {
                        byte[] buff = bundle.getByteArray("_wxapi_sendauth_resp_tdi_buffer");
                        if (buff != null && buff.length > 0) {
                            authorizeFinish(bundle.getInt("_wxapi_baseresp_errcode", -1), buff);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first resume reads the launch intent, and only for the live message, not for auth
     * results. It then refreshes the activity page layout if that page is attached. When the
     * widget exists it reverses onPause: PAUSE goes back to LIVING with a new diagnosis mark,
     * capture and rendering resume, the foreground status is sent, and a key frame is requested.
     */
    public void onResume(Intent intent) {
        if (mFirstLaunch) {
            mFirstLaunch = false;
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    android.util.Log.i(TAG, "onResume: " + bundle.toString());
                    if (bundle.getString("platform", "").equals("WeChat")) {
                        String msg = bundle.getString("_wxobject_message_ext", "");
                        if (msg.contains("WeChatLive_ShiPinHao")) {
                            onMessageFromWeChat(msg);
                        }
                    }
                }
            }
        }

        if (getActivityWebView() != null && getActivityWebView().isAttachedToWindow()) {
            WxLiveActivityManager.getInstance().getmActivityWebView().updateViewLayout();
        }
        if (mLiveControllerView == null) {
            return;
        }
        if (mState == LiveState.LIVE_STATE_PAUSE) {
            UploadLogManager.getInstance(mContext).markStartLivingForDiagnosis();
            mState = LiveState.LIVE_STATE_LIVING;
        }
        if (mAudioCapture != null) {
            mAudioCapture.resumeCapture();
        }
        if (mTextureRender != null) {
            mTextureRender.resume();
        }
        sendGameStatusToH5(GAME_STATE_FOREGROUD);

        if (mVideoEncoder != null) {
            mVideoEncoder.requestKeyframe(true);
        }
    }

    /**
     * Returns early without a widget. Otherwise it makes the widget non-focusable, moves LIVING to
     * PAUSE and removes the diagnosis mark, pauses capture and rendering, and reports background
     * to both pages.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        if (mLiveControllerView == null) {
            return;
        }
        mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (mState == LiveState.LIVE_STATE_LIVING) {
            UploadLogManager.getInstance(mContext).deleteLivingDiagnosisMark();
            mState = LiveState.LIVE_STATE_PAUSE;
        }

        if (mAudioCapture != null) {
            mAudioCapture.pauseCapture();
        }
        if (mTextureRender != null) {
            mTextureRender.pause();
        }
        sendGameStatusToH5(GAME_STATE_BACKGROUD);
    }
    public boolean audioRecordGranted() {
        return mIsAudioRecordGranted;
    }

    /**
     * The content is the status as a decimal string, for example "1" for background.
     */
    private void sendGameStatusToH5(int status) {
            // 通知H5
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "applicationPause");
                obj.put("content", String.format(Locale.getDefault(), "%d", status));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeJs(obj.toString());
            invokeActivityWebViewJs(obj.toString());
    }

    /**
     * param is inserted into the script as a raw JS expression, so it must already be valid JSON
     * or JS. The view is checked again on the UI thread because the widget may close before the
     * task runs.
     */
    public void callbackToJs(String param, final long cbId) {
        if (mLiveControllerView == null) {
            return;
        }
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String script = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.invokeCallbackHandler(%d, %s)",
                        cbId, param);
                if (mLiveControllerView != null && mLiveControllerView.getWebView() != null) {
                    mLiveControllerView.getWebView().evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * Any message containing finishLive clears the stored check answer, even with no widget open.
     * A later launch message then does not load the widget until checkSupport answers again. param
     * is inserted raw into messageHandler(...), as in callbackToJs.
     */
    public void invokeJs(final String param) {
        if (param.contains("finishLive")) {
            mCheckSupportInfo = null;
        }
        if (mLiveControllerView == null) {
            return;
        }
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String script = String.format("typeof WxGameJsCoreBridge !== 'undefined' && WxGameJsCoreBridge.messageHandler(%s)", param);
                Log.i(TAG, "invokeJs: " + param);
                if (mLiveControllerView != null && mLiveControllerView.getWebView() != null) {
                    mLiveControllerView.getWebView().evaluateJavascript(script, null);
                }
            }
        });
    }
    /**
     * Forwards to the activity page through its manager; unlike invokeJs, it does not look for
     * finishLive.
     */
    public void invokeActivityWebViewJs(String param)
    {
        WxLiveActivityManager.getInstance().invokeActivityWebViewJs(param);

    }
    /**
     * Routes page messages by type, and with no delegate every type, finishLoadActivity included,
     * is dropped. startChannelLive goes to the delegate only when the helper returns false.
     * openUrl needs url and isBrowser and defaults screenType to 1 and full screen to true.
     * finishLoadActivity answers the activity page with a userGameInfo message, and every other
     * type reaches onExtraEvent.
     */
    public void invokeGame(String param) {
        Log.i(TAG, "invokeGame  param: " + param + "  mLiveEventDelegate: " + mLiveEventDelegate);

        if (mLiveEventDelegate == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(param);
            String type = json.getString("type");
            if (type.equals("startChannelLive")) {
                String liveJsonInfo = json.getString("liveJsonInfo");
                String openID = json.getString("openID");
                if (!WxApiHelper.sharedInstance().startChannelLive(liveJsonInfo, openID)) {
                    mLiveEventDelegate.onStartChannelLive(param);
                }
            } else if (type.equals("openUrl")) {
                String url = json.getString("url");
                boolean bExternal = json.getBoolean("isBrowser");
                int screenType = json.optInt("screenType", 1);
                boolean isFullScreen = json.optBoolean("isFullScreen", true);
                mLiveEventDelegate.onOpenUrl(url, screenType, isFullScreen, bExternal);
            } else if (type.equals("finishLoadActivity")) {
                JSONObject obj = new JSONObject();
                JSONObject contentObj = new JSONObject();
                contentObj.put("appid", mGameAppId);
                contentObj.put("plattype", 1);
                if(userJson == null){
                    return;
                }
                // Keys missing from the stored user JSON are sent as the optInt, optString and
                // optBoolean defaults of 0, an empty string and false.
                contentObj.put("partition", userJson.optInt("partition_id"));
                contentObj.put("partition_name", userJson.optString("partition_name"));
                contentObj.put("roleid", userJson.optString("role_id"));
                contentObj.put("rolename", userJson.optString("role_name"));
                contentObj.put("is_qq", userJson.optBoolean("is_qq"));
                contentObj.put("access_token", userJson.optString("access_token"));
                contentObj.put("openid", userJson.optString("openid"));
                obj.put("type", "userGameInfo");
                obj.put("content", contentObj);
                WXLivePush.sharedInstance().invokeActivityWebViewJs(obj.toString());
            } else {
                mLiveEventDelegate.onExtraEvent(param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void unInit(){

    }

    /**
     * Stops any session and shuts down logging and ilink. It also clears the launch message and
     * check answer, so onMessageFromWeChat and init do not load the widget again until both arrive
     * anew.
     */
    public void onDestroy() {
        stopLive();
        IlinkLiveImpl.getInstance().uninitXlog();
        IlinkLiveImpl.getInstance().uninitLive();
        mIsIlinkInited = false;
        mMsgFromWeChat = null;
        mCheckSupportInfo = null;
        mLiveCallback = null;
    }

    /**
     * Only gaining focus matters: it applies a focus request left pending by setWebViewFocusable.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!mIsIlinkInited) {
            return;
        }

        Log.i(TAG, "onWindowFocusChanged: " + hasFocus);
        if (hasFocus == false) {
            return;
        }

        if (mLiveControllerView != null) {
            Log.i(TAG, "onWindowFocusChanged: " + hasFocus + "  hasWindowFocus: " + ((Activity)mContext).hasWindowFocus());
            if (mWebViewRequestFocus) {
                mLiveControllerView.updateViewLayoutFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mWebViewRequestFocus = false;
            }
        }
    }

    /**
     * Results of activities started through onStartActivityForResult come back here and go to
     * ilink while it is initialized.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "===onActivityResult requestCode: " + requestCode);
        if (mIsIlinkInited) {
            IlinkLiveImpl.getInstance().onReceiveActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards to ilink first, then handles results itself only during a session, walking
     * permissions and grantResults in parallel with index i. A granted mic starts the collector
     * and, unless muted, the voice track, and reports true only for REQUEST_AUDIO_RECORD; a denial
     * reports false for any code. A storage denial with request code 7 shows a toast.
     */
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        if (!mIsIlinkInited) {
            return;
        }
        IlinkLiveImpl.getInstance().onReceiveRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mAudioCapture == null) {
            return;
        }

        int i = 0;
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mIsAudioRecordGranted = true;
                    if (mAudioCollector != null) {
                        mAudioCollector.startAudio(mAudioProcessFlagHw);
                    }
                    if (!mIsMute) {
                        mAudioCapture.enableVoiceAudio();
                    }
                    if (requestCode == REQUEST_AUDIO_RECORD && mLiveEventDelegate != null) {
                        mLiveEventDelegate.onStartLive(true, mVideoFps);
                    }
                } else {
                    if (mLiveEventDelegate != null) {
                        mLiveEventDelegate.onStartLive(false, mVideoFps);
                    }
                }
            } else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if( requestCode == 7) {
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if(mLiveEventDelegate != null){
                            mLiveEventDelegate.onToast("没有获得存储权限哦～\n请到系统设置修改游戏的存储权限吧 ");
                        }
                    }
                }
            }
            i++;
        }
    }

    /**
     * Called once per game frame; it returns whether a session is LIVING, and the renderer draws
     * only then.
     */
    public boolean onDraw() {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return false;
        }
        if (mTextureRender != null) {
            mTextureRender.onDraw();
        }
        return true;
    }

    /**
     * Creates the encoder once and keeps returning the same surface, ignoring later width and
     * height, until teardown clears mEncoderCore. The encoder gets this object as its sink, so its
     * output reaches onSpsPpsData and onH264Data. Any failure is printed and null is returned.
     */
    public Surface prepareEncoderInputSurface(int width, int height) {
        if (mEncoderCore != null) {
            return mEncoderCore.getInputSurface();
        }

        try {
            mEncoderCore = new VideoEncoderCore(width, height, mVideoBitrate, mVideoFps, mGop, this);
            mVideoEncoder = new TextureEncoder(mEncoderCore);
            return mEncoderCore.getInputSurface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wakes the texture encoder for the next frame, only while LIVING.
     */
    public void onFrameAvailableSoon() {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }

        if (mVideoEncoder != null) {
            mVideoEncoder.frameAvailableSoon();
        }
    }

    /**
     * Native errors reach the widget as onError messages only while LIVING.
     */
    public void onNativeError(int errorCode) {
        if (mState != LiveState.LIVE_STATE_LIVING) {
            return;
        }
        Log.e(TAG, "onNativeError:" + errorCode);
        JSONObject error = new JSONObject();
        try {
            error.put("type", "onError");
            error.put("code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJs(error.toString());
    }

    public void onFrameCaptureEnd() {
        // Teardown runs on the main looper 10 ms after the renderer reports its stop, or after
        // stopLive when no renderer was built yet. It finishes in IDLE and clears the diagnosis
        // mark that startLive and onResume set.
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Needs mContext to still be set. The delegate hears onStopLive first; the
                // renderer, audio, debug file, encoder and pusher are then released in that order.
                if (mLiveEventDelegate != null) {
                    mLiveEventDelegate.onStopLive();
                }
                if (mTextureRender != null) {
                    mTextureRender.release();
                    mTextureRender = null;
                }
                if (mAudioCollector != null) {
                    if(mIsAudioRecordGranted) {
                        mAudioCollector.stopAudio();
                    }
                    mAudioCollector = null;
                }
                if (mAudioCapture != null) {
                    mAudioCapture.disableVoiceAudio();
                    mAudioCapture.stopCapture();
                    mAudioCapture = null;
                }
                // Clearing the message lets a new launch message be accepted after each session.
                mMsgFromWeChat = null;
                if (mH264File != null) {
                    try {
                        Log.i(TAG, "Finish video record ");
                        mH264File.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mH264File = null;
                }

                if (mVideoEncoder != null) {
                    mVideoEncoder.stopRecording();
                    mVideoEncoder = null;
                    mEncoderCore = null;
                }

                if (mRtmpPusher != null) {
                    mRtmpPusher.uninit();
                    mRtmpPusher = null;
                }
                // The extra setting and audio process flag are reset, so the next session starts
                // from defaults unless they are set again.
                mExtraSettingParam = null;
                mEncoderCore = null;
                mAudioProcessFlag = 0;
                mState = LiveState.LIVE_STATE_IDLE;
                UploadLogManager.getInstance(mContext).deleteLivingDiagnosisMark();
                Log.appenderFlush();
            }
        }, 10);
    }

    /**
     * Goes through invokeGame; its type matches no special case there, so the delegate receives it
     * through onExtraEvent.
     */
    public void requestPermissions(String permission, int requestCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "requestPermission");
            object.put("permission", permission);
            object.put("requestCode", requestCode);
            Log.i(TAG, "onRequestPermission: " + object.toString());
            invokeGame(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LiveState getState() {
        return mState;
    }

    public boolean isIlinkInited() {
        return mIsIlinkInited;
    }

    /**
     * Chooses the debug or release ilink init by whether a "testEnv" entry exists in the external
     * files dir, then marks ilink ready. Callers check mIsIlinkInited to avoid a second init.
     */
    public void initILink() {
        // ilink init
        String ilinkDir = mSdkDir + "ilink";
        Log.i(TAG, "initILink  mUserId: " + mUserId);
        String fileName = null;
        File externalDir = mContext.getExternalFilesDir(null);
        if (externalDir != null) {
            fileName = externalDir.getAbsolutePath() + "/testEnv";
        }
        if (fileName != null && new File(fileName).exists()) {
            android.util.Log.w(TAG, "Enter Test Env");
            IlinkLiveImpl.getInstance().initLiveWithDebug(mContext, ilinkDir, mIlinkAppId, 1, 0, mUserId, 0, 0);
            Toast.makeText(mContext,
                    "Test Env",
                    Toast.LENGTH_LONG).show();
        } else {
            android.util.Log.w(TAG, "Enter Release Env");
            IlinkLiveImpl.getInstance().initLive(mContext, ilinkDir, mIlinkAppId, 1, 0, mUserId, 0, 0);
        }
        mIsIlinkInited = true;
    }

    @Override
    public void setLiveEventDelegate(ILiveEventDelegate liveEventDelegate) {

        Log.i(TAG, "setILiveEventDelegate : " + liveEventDelegate);

        mLiveEventDelegate = liveEventDelegate;
    }
    /**
     * Reuses an existing activity page and only repositions it; otherwise it preloads and shows a
     * new one.
     */
    @Override
    public void showActivity(int x, int y, int width, int height)
    {
        if(WxLiveActivityManager.getInstance().getmActivityWebView() != null) {
            showActivityWebView(x, y, width, height, false);
        }
        else{
            loadLiveActivity(x, y, width, height);
        }
    }
    @Override
    public void hideActivity()
    {
        WxLiveActivityManager.getInstance().hideActivityWebView();
    }
    /**
     * Skipped while a start is in progress; otherwise the upload manager runs its check, given the
     * server's auto-upload switch.
     */
    public void checkIfLastTimeLivingHasException(){
        if(mState == LiveState.LIVE_STATE_STARTING){
            return;
        }
        UploadLogManager.getInstance(mContext).checkLogUploadExpected(disableLogUpload);
    }

    /**
     * Applies the data of a successful check response in this order: game name and ilink app id,
     * then log upload instructions, then page addresses and activity geometry from the test or
     * release keys depending on mTestEnv.
     */
    private void ParseUserData(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject commExtraInfo = data.optJSONObject("comm_extra_info");
        JSONObject gameAppInfo = data.optJSONObject("game_app_info");
        if (gameAppInfo != null) {
            mGameName = gameAppInfo.optString("game_name");
            mIlinkAppId = gameAppInfo.optString("ilink_appid");
        }
        UploadLogManager uploadLogManager = UploadLogManager.getInstance(mContext);
        if (commExtraInfo != null) {
            // An explicit upload takes priority over a status check, and log_time defaults to
            // today's date in yyyyMMdd form.
            Boolean isUploadLog = commExtraInfo.optBoolean("is_upload_log", false);
            disableLogUpload = commExtraInfo.optBoolean("disable_log_auto_upload", false);
            if (isUploadLog) {
                // log_time paremter is optional
                uploadLogManager.uploadLog(commExtraInfo.optString("log_time", new SimpleDateFormat("yyyyMMdd").format(new Date().getTime())));
            }else if (commExtraInfo.optBoolean("is_allow_log_check", false)) {
                uploadLogManager.checkLogUploadStatus();
            }
        }
        String liveUrl = null, activityUrl = null;
        android.util.Log.i(TAG, "testEnv: " + mTestEnv);
        // Geometry keys missing from the response reset the stored values to 0, which
        // showActivityWebView keeps until it is given positive values.
        if (mTestEnv) {
            liveUrl = data.optString("widget_test_version_url");
            activityUrl = data.optString("activity_test_version_url");
            activityX = data.optInt("activity_test_version_x", 0);
            activityY = data.optInt("activity_test_version_y", 0);
            activityWidth = data.optInt("activity_test_version_width", 0);
            activityHeight = data.optInt("activity_test_version_height", 0);
        } else {
            liveUrl = data.optString("widget_url");
            activityUrl = data.optString("activity_url");
            activityX = data.optInt("activity_x", 0);
            activityY = data.optInt("activity_y", 0);
            activityWidth = data.optInt("activity_width", 0);
            activityHeight = data.optInt("activity_height", 0);
        }
        // optString returns an empty string for a missing key, which the length check rejects, so
        // any earlier address is kept.
        if (liveUrl.length() > 8) {
            mLiveUrl = liveUrl;
        }
        if (activityUrl.length() > 8) {
            mActivityUrl = activityUrl;
        }
    }

    /**
     * This class assigns IDLE, LOGINED, LOGIN_FAILED, STARTING, LIVING, PAUSE and STOPPING, and
     * only reads RECORDING.
     */
    public enum LiveState {
        LIVE_STATE_IDLE,
        LIVE_STATE_INITED,
        LIVE_STATE_LOGINED,
        LIVE_STATE_LOGIN_FAILED,
        LIVE_STATE_STARTING,
        LIVE_STATE_LIVING,
        LIVE_STATE_RECORDING,
        LIVE_STATE_PAUSE,
        LIVE_STATE_STOPPING,
        LIVE_STATE_STOPPED
    }

    /**
     * Fixed SDK version string; it is injected into pages, logged by init and stored by the
     * preferences check in checkSupport.
     */
    public String getVersion() {
        return "1.3.4.f2.202406041653";
    }

    /**
     * Quotes a value as a JSON string literal for the injected script. null becomes the text null
     * inside quote marks, so toJsString(null) gives "null" with its quotes.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Receives ilink events and reads and changes the outer state directly. A new instance is
     * installed each time the widget or activity page starts ilink, and most UI work is posted to
     * the activity's UI thread.
     */
    private class LiveCallback implements IlinkLiveCallback {

        /**
         * The login result only updates state and shows a toast; nothing starts from it.
         */
        public void onLoginComplete(int errcode, int errtype, String errmsg) {
            Log.i(TAG, "onLoginComplete: " + errcode);
            if (errcode == 0) {
                Toast.makeText(mContext,
                        "视频号登录成功！",
                        Toast.LENGTH_LONG).show();
                mState = LiveState.LIVE_STATE_LOGINED;
            } else {
                Toast.makeText(mContext,
                        "视频号登录失败" + errcode,
                        Toast.LENGTH_LONG).show();
                mState = LiveState.LIVE_STATE_LOGIN_FAILED;
            }

        }

        @Override
        public void onLogoutComplete() {

        }

        /**
         * Ignored while a session is starting or live, so the pusher in use is not replaced;
         * otherwise a new pusher is prepared on the UI thread.
         */
        public void onLiveRtmpUrlUpdate(final String rtmpurl) {
            Log.i(TAG, "IlinkLiveCallback: onLiveRtmpUrlUpdate: rtmpurl: " + rtmpurl);
            if (mState == LiveState.LIVE_STATE_STARTING || mState == LiveState.LIVE_STATE_LIVING) {
                return;
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareRtmpPush(rtmpurl);
                }
            });
        }

        /**
         * Starts publishing only if a URL update has already prepared a pusher; the session itself
         * starts when that pusher reports connect event 2.
         */
        public void onLiveStart() {
            Log.i(TAG, "IlinkLiveCallback: onLiveStart");
            if (mState == LiveState.LIVE_STATE_STARTING || mState == LiveState.LIVE_STATE_LIVING) {
                return;
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRtmpPusher != null) {
                        mRtmpPusher.startPublish();
                        mState = LiveState.LIVE_STATE_STARTING;
                    }
                }
            });
        }

        /**
         * Stops through stopLive on the UI thread; in any state other than LIVING, PAUSE or
         * STARTING this does nothing.
         */
        public void onPublishStop() {
            Log.i(TAG, "IlinkLiveCallback: onPublishStop");
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLive();
                }
            });
        }

        public void onLiveStop() {
            Log.i(TAG, "IlinkLiveCallback: onLiveStop");
        }

        /**
         * Hides whichever of the two pages the WebView belongs to; any other view is ignored.
         */
        public void onRequestHideWebView(WebView view) {
            if(view == getWebView()) {
                if (mLiveControllerView != null) {
                    mLiveControllerView.hide(true);
                }
            }
            else if(view == WxLiveActivityManager.getInstance().getActivityWebView()) {
                if(WxLiveActivityManager.getInstance().getmActivityWebView() != null) {
                    WxLiveActivityManager.getInstance().getmActivityWebView().hide(true);
                }
            }
        }

        /**
         * Detaches the page from ilink at once and finishes 200 ms later on the main thread.
         * Closing the widget ends or aborts the session, shuts ilink down only when no activity
         * page remains, and releases the headset observer and the view. Closing the activity page
         * shuts ilink down only if no widget remains.
         */
        public void onRequestCloseWebView(final WebView webView) {
            Log.i(TAG, "IlinkLiveCallback: onRequestCloseWebView");
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    IlinkLiveImpl.getInstance().removeLiveWebView(webView);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webView == getWebView()) {
                                if (mState == LiveState.LIVE_STATE_LIVING) {
                                    stopLive();
                                } else if (mState == LiveState.LIVE_STATE_STARTING) {
                                    if (mRtmpPusher != null) {
                                        mRtmpPusher.uninit();
                                        mRtmpPusher = null;
                                    }
                                    // Left in STARTING, the next URL update and live start would
                                    // be ignored.
                                    mState = LiveState.LIVE_STATE_IDLE;
                                }
                                if(WxLiveActivityManager.getInstance().getmActivityWebView() == null) {
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive");
                                    IlinkLiveImpl.getInstance().uninitLive();
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive ok");
                                    mIsIlinkInited = false;
                                    Log.appenderFlush();
                                    mLiveCallback = null;
                                }
                                // Requires the observer created by loadLiveWidget to still be
                                // present.
                                mHeadsetPlugObserver.unregisterHeadsetPlugReceiver();
                                mHeadsetPlugObserver = null;
                                if (mLiveEventDelegate != null) {
                                    mLiveEventDelegate.onLiveWidgetClosed();
                                }
                                if(mLiveControllerView != null) {
                                    mLiveControllerView.dismiss();
                                    mLiveControllerView = null;
                                }
                                mIsInjected = false;
                            }
                            else if(webView == getActivityWebView()) {
                                if(getWebView() == null) {
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive");
                                    IlinkLiveImpl.getInstance().uninitLive();
                                    Log.i(TAG, "IlinkLiveCallback: uninitLive ok");
                                    mIsIlinkInited = false;
                                    Log.appenderFlush();
                                    mLiveCallback = null;
                                }
                                if(WxLiveActivityManager.getInstance().getmActivityWebView() != null) {
                                    WxLiveActivityManager.getInstance().getmActivityWebView().dismiss();
                                }
                            }
                        }
                    }, 200);
                }
            });
        }

        /**
         * The result comes back through the host's onActivityResult.
         */
        public void onStartActivityForResult(Intent intent, int requestCode) {
            Log.i(TAG, "IlinkLiveCallback: onStartActivityForResult");
            ((Activity)mContext).startActivityForResult(intent, requestCode);
        }

        /**
         * Only the first requested permission is forwarded to the game, through
         * requestPermissions.
         */
        public void onRequestPermission(String[] permissions, int requestCode) {
            Log.i(TAG, "IlinkLiveCallback: onRequestPermission");
            requestPermissions(permissions[0], requestCode);
        }

        public void onUploadLogComplete(int code) {
            Log.i(TAG, "IlinkLiveCallback: onUploadLogComplete");
            JSONObject status = new JSONObject();
            try {
                status.put("type", "uploadLogStatus");
                status.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeJs(status.toString());
        }

        /**
         * Each new page load allows the environment script to be injected again.
         */
        public void onWebViewPageStarted(WebView webView, String url, Bitmap bitmap) {
            mIsInjected = false;
        }

        /**
         * Injects the bridge script into either page. For the widget it also sends the current
         * headset state and tells the delegate the widget has loaded.
         */
        public void onWebViewPageFinished(WebView webView) {
            if (webView == null) {
                return;
            }
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String script = mGameJsBridge.getJsbridgeScript("wxgame_bridge.js");
                    webView.evaluateJavascript(script, null);
                    if (webView == getWebView()) {
                        int state = mHeadsetPlugObserver.getHeadsetState();
                        onNotifyHeadsetState(state);

                        if (mLiveEventDelegate != null) {
                            mLiveEventDelegate.onLiveWidgetLoaded();
                        }
                    }
                }
            });
        }
        /**
         * Injects the environment script once per page load, at the first intercepted request
         * whose URL ends in "js". String values are quoted with toJsString, while the window size
         * and supportStartChannelLive go in as plain numbers.
         */
        public void onShouldInterceptRequest(final WebView webView, WebResourceRequest request) {
            if (webView == null) {
                return;
            }
            if (mIsInjected) {
                return;
            }

            if (!request.getUrl().toString().endsWith("js")) {
                return;
            }
            Log.i(TAG,"onShouldInterceptRequest url:"+request.getUrl().toString());
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    display.getRealMetrics(dm);
                    String script = String.format("const WxGameJsCoreEnv={};" +
                                    "WxGameJsCoreEnv.gameAppID=%s;" +
                                    "WxGameJsCoreEnv.gameAppName=%s;" +
                                    "WxGameJsCoreEnv.userId=%s;" +
                                    "WxGameJsCoreEnv.windowWidth=%d;WxGameJsCoreEnv.windowHeight=%d;" +
                                    "WxGameJsCoreEnv.supportInfo=%s;" +
                                    "WxGameJsCoreEnv.msgFromWeChat=%s;" +
                                    "WxGameJsCoreEnv.sdkVersion=%s;" +
                                    "WxGameJsCoreEnv.supportStartChannelLive=%d",
                            toJsString(mGameAppId), toJsString(mGameName), toJsString(mUserId), dm.widthPixels, dm.heightPixels,
                            toJsString(mCheckSupportInfo),
                            toJsString((mMsgFromWeChat == null) ? "" : mMsgFromWeChat), toJsString(getVersion()), mSupportStartChannelLive);
                    Log.i(TAG, "evaluateJavascript:"+script);
                    webView.evaluateJavascript(script, null);
                    mIsInjected = true;
                }
            });
        }
        @Override
        public void onAuthorizationExpiredEvent() {
            // Sent only to the widget page, as a fixed JSON message.
            invokeJs("{\"type\":\"authorization_expired\"}");
        }

        /**
         * Stores the task id for authorizeFinish, lets the helper handle authorization first, and
         * asks the delegate only when the helper reports it did not.
         */
        @Override
        public void requireAuthorize(long taskId) {
            mTaskId = taskId;
            Log.i(TAG, "====requireAuthorize: " + taskId);
            boolean isHandled = WxApiHelper.sharedInstance().channelPermissionAuth();
            if (isHandled) {
                Log.i(TAG, "====opensdk requireAuthorize: ");
                 return;
            }

            if (mLiveEventDelegate != null) {
                mLiveEventDelegate.onRequireAuthorize();
            }
        }

        /**
         * Passes the bitrate to the texture encoder unchanged; unlike pusher event 1, it is not
         * divided or reported to the page.
         */
        public void onVideoBitrateAdjustEvent(int bitrate) {
            if (mVideoEncoder != null) {
                mVideoEncoder.changeBitrate(bitrate);
            }
        }

        /**
         * State 0 requests a key frame and counts one reconnect; two such notifications after
         * startLive take mReconnectCount from -1 to 1.
         */
        public void onRtmpStateNotifyEvent(int state) {
            if (mVideoEncoder == null) {
                return;
            }
            if (state == 0) {
                mVideoEncoder.requestKeyframe(true);
                mReconnectCount += 1;
            }
        }

        /**
         * force_keyframe must be present, since a missing key throws and is only logged. The key
         * frame request passes false, where other callers pass true.
         */
        public void onVideoEncodeAdjustEvent(String param) {
            Log.i(TAG, "==onVideoEncodeAdjustEvent: " + param);
            try {
                JSONObject jsonObject = new JSONObject(param);
                if (jsonObject.getBoolean("force_keyframe")) {
                    if (mVideoEncoder != null) {
                        mVideoEncoder.requestKeyframe(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same handling as onRtmpDataReportEvent, for reports coming from ilink, with the message
         * also logged.
         */
        public void onRtmpReportDataEvent(String data) {
            if (mState != LiveState.LIVE_STATE_LIVING) {
                return;
            }
            try {
                JSONObject status = new JSONObject(data);
                status.put("type", "stream_info");
                status.put("mute", mIsMute);
                Log.i(TAG, "onRtmpReportDataEvent: " + status.toString());

                invokeJs(status.toString());
                mReconnectCount = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSwitchToFrontCamera() {

        }

        @Override
        public void onSwitchToBackCamera() {

        }

        @Override
        public void onSwitchToHardwareCamera() {

        }

        public void onFinderUserPageComplete(long requestID, String json) {

        }

        @Override
        public void onFinderGetCommentDetailComplete(long query_id, String json) {

        }
    };
}

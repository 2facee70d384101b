/*
 * Both public requests build an Open SDK request and pass it to send. send needs a current game
 * activity and a non-empty appid in the user info; it then creates an API object, checks that
 * WeChat is installed, registers the app id and sends. Any missing piece logs a warning and
 * returns false without sending.
 */
package com.tencent.wx.gamelive.util;

import android.app.Activity;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXChannelStartLive;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxGameAndroidContext;

/**
 * Requests to WeChat through its Open SDK, under the game's WeChat app id (the "appid" of the user
 * info). Each answers whether WeChat took the request; WeChat's answer comes back to the game's
 * activity as a new intent.
 */
public class WxApiHelper {
    private static final String TAG = "WXGameLive.WxApiHelper";
    /** The authorization scope asked for to live-stream on the user's channel. */
    private static final String CHANNEL_AUTH_SCOPE = "snsapi_channels_livestream";
    private static volatile WxApiHelper sInstance;

    public static WxApiHelper sharedInstance() {
        if (sInstance == null) {
            synchronized (WxApiHelper.class) {
                if (sInstance == null) {
                    sInstance = new WxApiHelper();
                }
            }
        }
        return sInstance;
    }

    public boolean startChannelLive(String liveJsonInfo, String openID) {
        WXChannelStartLive.Req req = new WXChannelStartLive.Req();
        req.liveJsonInfo = liveJsonInfo;
        req.openId = openID;
        return send(req);
    }

    public boolean channelPermissionAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = CHANNEL_AUTH_SCOPE;
        // The authorization answer carries this state back, which lets the handler match it to
        // this request.
        req.state = "wxgamelive";
        return send(req);
    }

    private boolean send(BaseReq req) {
        Activity activity = WxGameAndroidContext.getActivity();
        String appId = WXGameDataCenter.getInstance().getWxGameUserInfo().optString("appid");
        // getWxGameUserInfo gives an empty object for missing or bad user info, so optString
        // returns an empty id and the request stops here.
        if (activity == null || appId.isEmpty()) {
            Log.w(TAG, "no activity or WeChat app id");
            return false;
        }
        // A new API object is created and registered on each request, so no state is kept between
        // calls.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        if (!api.isWXAppInstalled() || !api.registerApp(appId)) {
            Log.w(TAG, "WeChat is not installed or refused the app");
            return false;
        }
        boolean sent = api.sendReq(req);
        Log.i(TAG, "sendReq type " + req.getType() + ": " + sent);
        return sent;
    }
}

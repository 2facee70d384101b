/*
 * Starts WeChat authorization for MSDK login and channel permission requests, and turns the WeChat
 * reply into MSDK result objects. login and channelPermissionAuth first check that the WeChat API
 * object exists and that the WeChat app is installed. They then register a one-shot response
 * handler in the shared WeChatAgentActivity message queue, and only after that send a SendAuth
 * request. When WeChat answers, the handler maps the error code and response type to an MSDKRet or
 * MSDKLoginRet (or an MSDKLoginPluginInfo), and delivers it through IT.onPluginRetCallback with
 * the caller's seqID. Logout only reports success, and QR login is handed to QRLogin.
 */
package com.tencent.gcloud.msdk.login;

import android.util.Base64;

import com.tencent.gcloud.msdk.WeChatAgentActivity;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.core.login.TokenRefreshInterface;
import com.tencent.gcloud.msdk.qrcode.QRLogin;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the WeChat API handle taken from WeChatAgentActivity at construction, and
 * all request methods depend on it.
 */
public class WeChatLogin implements LoginInterface,TokenRefreshInterface {
    private List<String> mWXPermissionList = new ArrayList<String>();
    /**
     * Copied from the static WeChatAgentActivity.mWXApi after initialWXEnv runs, so it is null if
     * that setup leaves the static field unset, and every entry point checks this before sending.
     */
    private IWXAPI mIWXApi = null; // 微信 openapi
    private int mMethodID = -1;
    /**
     * The configuration key that is looked up to decide whether WeChat tokens are refreshed
     * automatically.
     */
    private static final String WECHAT_AUTO_REFRESH_ENABLE = "WECHAT_AUTO_REFRESH_ENABLE";
    /**
     * The value returned by isTokenAutoRefreshEnabled when the configuration has no entry for the
     * key.
     */
    private static final boolean WECHAT_DEFAULT_TOKEN_REFRESH_ENABLE = true;

    @Override
    public boolean isTokenAutoRefreshEnabled(String seqID) {
        // The result comes straight from IT.getConfig, so auto refresh stays on unless the
        // configuration sets the key to false.
        MSDKLog.d("[ " + seqID + " ] " + "isTokenAutoRefreshEnabled");
        //得到微信属性开关配置
        return IT.getConfig(WECHAT_AUTO_REFRESH_ENABLE, WECHAT_DEFAULT_TOKEN_REFRESH_ENABLE);
    }

    /**
     * The constructor sets up the WeChat environment on the current platform activity and caches
     * the resulting API object for later requests.
     */
    public WeChatLogin(String seqID) {
        MSDKLog.d("[ " + seqID + " ] " + "WeChatLogin Login initialize start ");
        if (mIWXApi == null) {
            WeChatAgentActivity.initialWXEnv(MSDKPlatform.getActivity());
            mIWXApi = WeChatAgentActivity.mWXApi;
        }
    }

    /**
     * 注册 WeChat 客户端回调
     */
    private void setWXClientCallback(String seqID, int methodID) {
        // Stores the handler under key 3 of the shared queue. The handler removes itself with
        // delete(3) when it gets a request or a non-null response, so it handles one reply.
        MSDKLog.d("[ " + seqID + " ] " + "setWXClientCallback");
        // 初始化 WeChat 客户端回调
        WeChatAgentActivity.mWeChatMessagesQueue.put(3,
                new IWXAPIEventHandler() {
                    @Override
                    public void onReq(BaseReq baseReq) {
                        MSDKLog.d("[ " + seqID + " ] " + "IWXAPIEventHandler onReq");
                        // A request coming from WeChat is not processed here. It only clears the
                        // registered handler.
                        WeChatAgentActivity.mWeChatMessagesQueue.delete(3);
                    }

                    @Override
                    public void onResp(BaseResp baseResp) {
                        MSDKLog.d("[ " + seqID + " ] " + "IWXAPIEventHandler onResp");
                        // Replies for methodID 137 (the channel permission flow) go to observer
                        // 102 as plain MSDKRet objects. Every other methodID goes to observer 101
                        // as MSDKLoginRet.
                        int observerID = 101;
                        if (methodID == 137) {
                            observerID = 102;
                        }
                        // A null response is reported as error 9999 with third code -1. Unlike the
                        // non-null branch, this path does not delete the handler from the queue.
                        if (baseResp == null) {
                            MSDKLog.e("[ " + seqID + "] baseResp is null");
                            if (methodID == 137) {
                                IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
                                        9999,
                                        -1, "baseResp is null"), seqID);
                            } else {
                                IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID,
                                        9999,
                                        -1, "baseResp is null"), seqID);
                            }
                        } else {
                            // The handler is removed before the switch, so a failure while
                            // building the result still leaves it unregistered.
                            WeChatAgentActivity.mWeChatMessagesQueue.delete(3);
                            switch (baseResp.errCode) {
                                // Success splits by response subclass, and the SendTdiAuth.Resp
                                // check comes before the SendAuth.Resp check.
                                case BaseResp.ErrCode.ERR_OK: {
                                    MSDKLog.d("[ " + seqID + " ] " + "WeChat login success!");
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject extraJsonObject = new JSONObject();
                                    try
                                    {
                                        // 根据响应类型构造返回参数
                                        if (baseResp instanceof SendTdiAuth.Resp) {
                                            MSDKLog.d("[ " + seqID + " ] " + "WeChat SendTdiAuth.Resp!");
                                            SendTdiAuth.Resp tdiAuthResp = (SendTdiAuth.Resp) baseResp;
                                            // 字节流信息 base 64
                                            jsonObject.put("tdiAuthBuffer", Base64.encodeToString(tdiAuthResp.tdiAuthBuffer, Base64.DEFAULT));

                                            // For methodID 137 the JSON goes into extraJson of a
                                            // success MSDKRet. Any other methodID gets a
                                            // login-shaped result instead.
                                            if (methodID == 137) {
                                                MSDKLog.d("SendTdiAuth.Resp new");
                                                MSDKRet baseret = new MSDKRet(methodID, 0);
                                                baseret.extraJson = jsonObject.toString();
                                                IT.onPluginRetCallback(observerID, baseret, seqID);
                                            } else {
                                                // 复用旧的结构
                                                MSDKLog.d("SendTdiAuth.Resp old");
                                                // This login-shaped result marks the channel as
                                                // WeChat with channelID 1, takes the openId from the
                                                // response, and puts the Base64 JSON in channelInfo.
                                                MSDKLoginRet loginret = new MSDKLoginRet(methodID, 0);
                                                loginret.channel = "WeChat";
                                                loginret.channelID = 1;
                                                loginret.channelOpenID = baseResp.openId;
                                                loginret.channelInfo = jsonObject.toString();
                                                IT.onPluginRetCallback(observerID, loginret, seqID);
                                            }
                                        } else if (baseResp instanceof SendAuth.Resp) {
                                            MSDKLog.d("[ " + seqID + " ] " + "WeChat SendAuth.Resp!");
                                            // 获取授权 code 和 openid
                                            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                                            // The authorization code is passed on, together with
                                            // login_type 0, so that the code can be exchanged for
                                            // a login later.
                                            jsonObject.put("code", authResp.code);
                                            jsonObject.put("login_type", 0);

                                            // 回调，返回结构与登录一致，但为了区分处理，返回加了键值对：<MSDK_LOGIN_TYPE,NORMAL_LOGIN>
                                            MSDKLoginPluginInfo plugRet = new MSDKLoginPluginInfo(methodID);
                                            plugRet.channel = "WeChat";
                                            plugRet.channelID = 1;
                                            plugRet.channelOpenID = baseResp.openId;
                                            plugRet.pluginData = jsonObject.toString();

                                            // The extra JSON holds the MSDK_LOGIN_TYPE key set to
                                            // MSDK_NORMAL_LOGIN, so receivers can tell this plugin
                                            // result apart from a finished login.
                                            extraJsonObject.put(MSDKLogin.MSDK_LOGIN_TYPE, MSDKLogin.MSDK_NORMAL_LOGIN);
                                            plugRet.extraJson = extraJsonObject.toString();
                                            // This branch always reports to observer 109, whatever
                                            // methodID or observerID is in play.
                                            IT.onPluginRetCallback(109, plugRet, seqID);
                                        } else {
                                            // A success code whose response is neither known auth
                                            // type is reported as error 9999, together with
                                            // WeChat's errCode and errStr.
                                            MSDKLog.e("[ " + seqID + " ] " + "login build request error : no auth");
                                            if (methodID == 137) {
                                                IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
                                                        9999,
                                                        baseResp.errCode, "wechat response error auth: " + baseResp.errStr), seqID);
                                            } else {
                                                IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID,
                                                        9999,
                                                        baseResp.errCode, "wechat response error auth: " + baseResp.errStr), seqID);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // 将返回的结果转为Json失败
                                        // 将错误返回
                                        MSDKLog.e("[ " + seqID + " ] " + "login build request error : " + e.getMessage());
                                        // Any exception in the try block, such as a JSONException
                                        // from put, ends here and is reported as error 9999 with
                                        // WeChat's errCode and errStr.
                                        if (methodID == 137) {
                                            IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
                                                    9999,
                                                    baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                                        } else {
                                            IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID,
                                                    9999,
                                                    baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                                        }
                                    }
                                    break;
                                }
                                // A user cancel is reported with result code 2 and no message
                                // text.
                                case BaseResp.ErrCode.ERR_USER_CANCEL:
                                    MSDKLog.d("[ " + seqID + " ] " + "WeChat login cancel!");
                                    // 微信登录用户取消授权
                                    if (methodID == 137) {
                                        IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 2), seqID);
                                    } else {
                                        IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID, 2), seqID);
                                    }
                                    break;
                                // A denied authorization is reported with result code 26, WeChat's
                                // errCode and its errStr.
                                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                                    MSDKLog.d("[ " + seqID + " ] " + "WeChat login denied!");
                                    if (methodID == 137) {
                                        IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
                                                26, baseResp.errCode,
                                                "wechat response error : " + baseResp.errStr), seqID);
                                    } else {
                                        IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID,
                                                26, baseResp.errCode,
                                                "wechat response error : " + baseResp.errStr), seqID);
                                    }
                                    break;
                                // Every other error code is reported as 9999, carrying WeChat's
                                // errCode and errStr for diagnosis.
                                default:
                                    MSDKLog.d("[ " + seqID + " ] " + "WeChat login errorcode : " + baseResp.errCode);
                                    // 其他错误 ERR_UNSUPPORT，ERR_COMM
                                    if (methodID == 137) {
                                        IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
                                                9999,
                                                baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                                    } else {
                                        IT.onPluginRetCallback(observerID, new MSDKLoginRet(methodID,
                                                9999,
                                                baseResp.errCode, "wechat response error : " + baseResp.errStr), seqID);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }


    /**
     * WeChat 登录接口
     * {@link MSDKLoginParams}
     */
    @Override
    public void login(MSDKLoginParams loginParams) {
        // Logs the request parameters before any checks, so a failed check still leaves a log
        // line.
        MSDKLog.d("[ " + loginParams.seqID + " ] loginType : " + loginParams.methodID + "subChannel : " + loginParams.subChannel + " " +
                "login with permissions : " + loginParams.permissions
                + ", extra : " + loginParams.extraJson);

        // Login results always go to observer 101, whether they come from these checks or from the
        // handler.
        int observerID = 101;
        // A missing API object is reported with codes 17 and 13 and a hint to set WECHAT_APP_ID.
        // Nothing is sent to WeChat in that case.
        if (mIWXApi == null) {
            // 未初始化状态，可能出错
            IT.onPluginRetCallback(observerID, new MSDKLoginRet(loginParams.methodID,
                            17,
                            13,
                    "make sure WECHAT_APP_ID in 'assets/MSDKConfig.ini'"), loginParams.seqID);
        } else if (!mIWXApi.isWXAppInstalled()) {
            // 没有安装 WeChat 客户端
            IT.onPluginRetCallback(observerID, new MSDKLoginRet(loginParams.methodID, 15), loginParams.seqID);
        } else {
            // 先设置 WeChat 回调，然后发起登录，拉起 WeChat APP
            setWXClientCallback(loginParams.seqID, loginParams.methodID);

            // 补全授权范围
            if (IT.isNonEmpty(loginParams.permissions)) {
                // Requested scopes that do not include snsapi_channels_livestream get the two
                // default scopes appended. For example, "snsapi_base" becomes
                // "snsapi_base,snsapi_userinfo,snsapi_friend", while a string that includes the
                // livestream scope is kept unchanged.
                if (!loginParams.permissions.contains("snsapi_channels_livestream")) {
                    loginParams.permissions += ",snsapi_userinfo,snsapi_friend";
                }
            } else {
                // When the caller gives no permissions (null or empty, according to
                // IT.isNonEmpty), only the two default scopes are requested.
                loginParams.permissions = "snsapi_userinfo,snsapi_friend";
            }

            MSDKLog.d("[ " + loginParams.seqID + " ] login with permission : " + loginParams.permissions);
            // 登录Auth
            if (mIWXApi != null) {
                // The request uses the full comma-separated scope string, and the state
                // WeChatLogin, which sets it apart from the channel permission request.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = loginParams.permissions;
                req.state = "WeChatLogin";
                // sendReq's return value is not checked. The result reaches the caller only
                // through the handler registered above.
                mIWXApi.sendReq(req);
                JSONObject json = new JSONObject();
                // If building the JSON fails, reportExtra stays null and the report is still sent.
                String reportExtra = null;
                try {
                    json.put("method", "sendReq");
                    json.put("methodID", loginParams.methodID);
                    reportExtra = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Records that the request was sent, together with its methodID, under this
                // class's simple name.
                IT.reportLog(WeChatLogin.class.getSimpleName(), loginParams.seqID, reportExtra);
            } else {
                MSDKLog.e("[ " + loginParams.seqID + " ] mIWXApi is null, please init");
                IT.onPluginRetCallback(observerID, new MSDKLoginRet(loginParams.methodID,
                                17,
                                17, "mIWXApi is null, please init"),
                        loginParams.seqID);
            }
        }
    }

    /**
     * 渠道权限授权
     * {@link MSDKLoginParams}
     */
    public void channelPermissionAuth(MSDKLoginParams channelPermissionAuthParams) {
        // Logs the request parameters in the same way as login, before any checks.
        MSDKLog.d("[ " + channelPermissionAuthParams.seqID + " ] channelPermissionAuthType : " + channelPermissionAuthParams.methodID + "subChannel : " + channelPermissionAuthParams.subChannel + " " +
                "channelPermissionAuth with permissions : " + channelPermissionAuthParams.permissions
                + ", extra : " + channelPermissionAuthParams.extraJson);

        // Channel permission results go to observer 102 as MSDKRet, which matches the handler's
        // branch for methodID 137 only when the caller passes that methodID.
        int observerID = 102;
        // The failures here use the same codes as login (17/13, then 15), but wrapped in MSDKRet
        // instead of MSDKLoginRet.
        if (mIWXApi == null) {
            // 未初始化状态，可能出错
            IT.onPluginRetCallback(observerID, new MSDKRet(channelPermissionAuthParams.methodID,
                            17,
                            13,
                    "make sure WECHAT_APP_ID in 'assets/MSDKConfig.ini'"), channelPermissionAuthParams.seqID);
        } else if (!mIWXApi.isWXAppInstalled()) {
            // 没有安装 WeChat 客户端
            IT.onPluginRetCallback(observerID, new MSDKRet(channelPermissionAuthParams.methodID, 15), channelPermissionAuthParams.seqID);
        } else {
            // 先设置 WeChat 回调，然后发起授权，拉起 WeChat APP
            setWXClientCallback(channelPermissionAuthParams.seqID, channelPermissionAuthParams.methodID);

            MSDKLog.d("[ " + channelPermissionAuthParams.seqID + " ] videoChannelAth with permission : " + channelPermissionAuthParams.permissions);
            // 与登录Auth相比，授权范围直接使用传入的 permissions，state 不同
            if (mIWXApi != null) {
                SendAuth.Req req = new SendAuth.Req();
                // The scope is passed exactly as given, with no defaults added, so the caller must
                // provide a valid scope.
                req.scope = channelPermissionAuthParams.permissions;
                // Uses its own state value so this request is distinguishable from the login
                // request.
                req.state = "WeChatChannelPermissionAuth";
                mIWXApi.sendReq(req);
                JSONObject json = new JSONObject();
                String reportExtra = null;
                try {
                    json.put("method", "sendReq");
                    json.put("methodID", channelPermissionAuthParams.methodID);
                    reportExtra = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reports the send with the same method name and methodID payload as login.
                IT.reportLog(WeChatLogin.class.getSimpleName(), channelPermissionAuthParams.seqID, reportExtra);
            } else {
                MSDKLog.e("[ " + channelPermissionAuthParams.seqID + " ] mIWXApi is null, please init");
                IT.onPluginRetCallback(observerID, new MSDKRet(channelPermissionAuthParams.methodID,
                                17, 17, "mIWXApi is null, please init"),
                                channelPermissionAuthParams.seqID);
            }
        }
    }

    /**
     * WeChat 登出接口
     */
    @Override
    public void logout(MSDKBaseParams logoutParams) {
        // 仅通过回调通知登出成功
        MSDKLog.d("[ " + logoutParams.seqID + " ] " + "logout success");
        // Logout does not contact WeChat. It reports success (methodID 117, code 0) to observer
        // 108 right away.
        IT.onPluginRetCallback(108, new MSDKRet(117, 0), logoutParams.seqID);
        // Records the logout under this class's simple name with a fixed JSON payload.
        IT.reportLog(WeChatLogin.class.getSimpleName(), logoutParams.seqID, "{\"method\":\"logout\"}");
    }


    /**
     * WeChat 二维码
     */
    public void qrLogin(String seqID,
                        String sig,
                        String random,
                        long timestamp,
                        String extra,
                        String extraScope) {
        // Logs all the QR parameters, including sig, at debug level.
        MSDKLog.d("[ " + seqID + " ] " + "qrLogin sig : " + sig + ", random : " + random + ", timestamp : " + timestamp + ", " +
                "extra : " + extra + ", extraScope : " + extraScope);
        // The timestamp is turned into a decimal string, and the arguments are passed in a
        // different order (random, timestamp, sig, extraScope). The extra argument is only logged
        // and never forwarded.
        QRLogin.getInstance(seqID).showQRCode(random, timestamp + "", sig, extraScope);
        // Reports the QR login call under this class's simple name with a fixed payload.
        IT.reportLog(WeChatLogin.class.getSimpleName(), seqID, "{\"method\":\"qrLogin\"}");
    }

}

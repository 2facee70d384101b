package com.tencent.ilinklive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Stand-in for the live engine's callback interface: the events the engine ({@link IlinkLiveImpl})
 * reports to the SDK.
 */
public interface IlinkLiveCallback {
    void onLoginComplete(int errcode, int errtype, String errmsg);

    void onLogoutComplete();

    void onLiveRtmpUrlUpdate(String rtmpUrl);

    void onLiveStart();

    void onPublishStop();

    void onLiveStop();

    void onRequestHideWebView(WebView webView);

    void onRequestCloseWebView(WebView webView);

    void onStartActivityForResult(Intent intent, int requestCode);

    void onRequestPermission(String[] permissions, int requestCode);

    void onUploadLogComplete(int code);

    void onWebViewPageStarted(WebView webView, String url, Bitmap favicon);

    void onWebViewPageFinished(WebView webView);

    void onShouldInterceptRequest(WebView webView, WebResourceRequest request);

    void onAuthorizationExpiredEvent();

    void requireAuthorize(long taskId);

    void onVideoBitrateAdjustEvent(int bitrate);

    void onRtmpStateNotifyEvent(int state);

    void onVideoEncodeAdjustEvent(String param);

    void onRtmpReportDataEvent(String data);

    void onSwitchToFrontCamera();

    void onSwitchToBackCamera();

    void onSwitchToHardwareCamera();

    void onFinderUserPageComplete(long requestId, String json);

    void onFinderGetCommentDetailComplete(long queryId, String json);
}

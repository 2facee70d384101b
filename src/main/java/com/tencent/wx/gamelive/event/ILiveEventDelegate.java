/*
 * Callbacks a live session raises toward its host, covering permissions, starting and stopping
 * capture, widget load and close, URL opening, toasts and free-form JSON events.
 */
package com.tencent.wx.gamelive.event;

public interface ILiveEventDelegate {

    // 请求一些权限
    void onRequireAuthorize();

    // 打开频道直播
    void onStartChannelLive(String channelInfo);

    // 打开URL
    void onOpenUrl(String url, int screenType, boolean isFullScreen, boolean isExternal);

    // 开始录制视频
    void onStartLive(boolean withVoice, int fps);

    // 结束录制视频
    void onStopLive();

    // 资源加载完成
    void onLiveWidgetLoaded();

    // 资源关闭
    void onLiveWidgetClosed();

    // 直播的提示信息
    void onToast(String content);

    // 额外事件
    void onExtraEvent(String eventJson);
}

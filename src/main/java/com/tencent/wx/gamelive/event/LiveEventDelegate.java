/*
 * Implements the live-event callbacks by handing each one, with the same arguments, to a matching
 * private native method. It keeps no state and does no checks of its own. The native side must be
 * linked before any callback fires, or the call throws UnsatisfiedLinkError.
 */
package com.tencent.wx.gamelive.event;

public class LiveEventDelegate implements ILiveEventDelegate {

    @Override
    public void onRequireAuthorize() {
        requireAuthorize();
    }

    @Override
    public void onStartChannelLive(String channelInfo) {
        startChannelLive(channelInfo);
    }

    @Override
    public void onOpenUrl(String url, int screenType, boolean isFullScreen, boolean isExternal) {
        openUrl(url, screenType, isFullScreen, isExternal);
    }

    @Override
    public void onStartLive(boolean withVoice, int fps) {
        startLive(withVoice, fps);
    }

    @Override
    public void onStopLive() {
        stopLive();
    }

    @Override
    public void onLiveWidgetLoaded() {
        liveWidgetLoaded();
    }

    @Override
    public void onLiveWidgetClosed() {
        liveWidgetClosed();
    }

    @Override
    public void onToast(String content) {
        toast(content);
    }

    @Override
    public void onExtraEvent(String eventJson) {
        extraEvent(eventJson);
    }

    /**
     * Each native method here mirrors one interface callback, so renaming one or changing its
     * signature also requires the matching native implementation to change.
     */
    private native void requireAuthorize();

    private native void startChannelLive(String channelInfo);

    private native void openUrl(String url, int screenType, boolean isFullScreen, boolean isExternal);

    private native void startLive(boolean withVoice, int fps);

    private native void stopLive();

    private native void liveWidgetLoaded();

    private native void liveWidgetClosed();

    private native void toast(String content);

    private native void extraEvent(String eventJson);

}

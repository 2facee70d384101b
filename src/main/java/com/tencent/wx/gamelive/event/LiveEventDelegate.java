package com.tencent.wx.gamelive.event;

/**
 * Each callback forwards its arguments unchanged to the native method of matching name. No state
 * is kept, so calls run on whatever thread invokes them.
 */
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
    public void onOpenUrl(String url, int action, boolean show, boolean needRelaunchActivity) {
        openUrl(url, action, show, needRelaunchActivity);
    }

    @Override
    public void onStartLive(boolean horizontal, int duration) {
        startLive(horizontal, duration);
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
    public void onExtraEvent(String eventName) {
        extraEvent(eventName);
    }

    /**
     * Implemented in native code; the library holding them must be loaded before any callback
     * fires.
     */
    private native void requireAuthorize();

    private native void startChannelLive(String channelInfo);

    private native void openUrl(String url, int action, boolean show, boolean needRelaunchActivity);

    private native void startLive(boolean horizontal, int duration);

    private native void stopLive();

    private native void liveWidgetLoaded();

    private native void liveWidgetClosed();

    private native void toast(String content);

    private native void extraEvent(String eventName);

}

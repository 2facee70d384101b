/*
 * Callbacks carry raw integer codes and a data text; nothing here defines their values.
 */
package com.tencent.wx.gamelive.pusher;

/**
 * Events of the RTMP pusher: connection state, stream adjustments and data reports.
 */
public interface OnRtmpPushEvent {
    void onConnectEvent(int event);

    void onStreamPushEvent(int event, int value);

    void onRtmpDataReportEvent(String data);
}

/*
 * Java handle to a native media recorder in the mediaCore library. The constructor initializes it
 * with a file path and a round or segment record mode, and the native methods then drive event
 * marking, muxing and teardown. markSegmentEvent alone adds Java-side checks before reaching the
 * native markEvent.
 */
package com.tencent.wx.gamelive.codec;

import com.tencent.mars.ilink.xlog.Log;

import java.util.Map;

public class WxMediaData {

    private static final String TAG = "WxGameLive.WxMediaData";

    static {
        // Runs when the class is first initialized, so the native methods are linked before any
        // instance exists.
        System.loadLibrary("mediaCore");
    }

    public static final int RECORD_MODE_ROUND = 1;
    public static final int RECORD_MODE_SEGMENT = 2;


    public WxMediaData(final String videoFilePath, int recordMode) {
        init(videoFilePath, recordMode);
    }

    /**
     * Clamps preOffsetSec to at most 0 and postOffsetSec to 0..60, so (-10, 90) becomes (-10, 60).
     * Because pre then ends at or below 0 and post at or above 0, an event is dropped only when
     * both end as 0, as with (5, -3).
     */
    public void markSegmentEvent(String eventId, int preOffsetSec, int postOffsetSec){
        if (recordMode() != RECORD_MODE_SEGMENT) {
            return;
        }

        if (preOffsetSec > 0) {
            preOffsetSec = 0;
        }
        if (postOffsetSec < 0) {
            postOffsetSec = 0;
        }
        if (postOffsetSec > 60) {
            postOffsetSec = 60;
        }

        if (postOffsetSec <= preOffsetSec) {
            Log.w(TAG, "eventId = %s , preOffsetSec = %d, postOffsetSec = %d  drop event", eventId, preOffsetSec, postOffsetSec);
            return;
        }

        markEvent(eventId ,preOffsetSec, postOffsetSec);

    }

    public native void    init(String videoFilePath, int recordMode);
    public native long    getNativeDataCollectorPtr();
    public native int     recordMode();
    public native void    markEvent(String eventId, int preOffsetSec, int postOffsetSec);
    public native void    markNormalEvent(String eventId);
    public native void    stopCollector();
    public native void    release();
    public native int     startMuxer(String videoFilePath);
    public native void    setGopCacheSize(int cacheSize);
    public native void    setTestRecordMode(int mode);
    public native Map<String, Long> getAllEventTime();
}

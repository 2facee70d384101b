/*
 * Besides the buffer, frame callbacks carry a length, a timestamp and a key-frame flag.
 */
package com.tencent.wx.gamelive.codec;

import java.nio.ByteBuffer;

/**
 * Receives the encoder's output: the SPS/PPS once, then each encoded frame.
 */
public interface IH264DataSink {
    void onSpsPpsData(ByteBuffer sps, ByteBuffer pps);

    void onH264Data(ByteBuffer buf, int length, long timestamp, boolean isKeyFrame);
}

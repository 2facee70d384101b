/*
 * Wraps an H.264 MediaCodec encoder that takes frames through an input Surface and hands its
 * output to an IH264DataSink. The constructor configures and starts the codec. A renderer then
 * draws into getInputSurface() and calls drainEncoder(false) to collect whatever output is ready,
 * and drainEncoder(true) once to flush before release(). The parameter sets reach the sink when
 * the output format becomes known. Each frame follows with a millisecond timestamp counted from
 * the first key frame.
 */
package com.tencent.wx.gamelive.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncoderCore {
    private static final String TAG = "WXGameLive";
    private static final boolean VERBOSE = false;           // lots of logging
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video

    private MediaCodec mEncoder;
    private final Surface mInputSurface;
    private final IH264DataSink mH264DataSink;
    private ByteBuffer mEncodedData;
    /**
     * Presentation time in microseconds of the first key frame delivered, with 0 meaning none yet;
     * every frame time sent to the sink is measured from it.
     */
    private long   mStartPts = 0;
    private byte[] mSPS;
    private byte[] mPPS;
    /**
     * Reused by every dequeueOutputBuffer call; it holds the size, flags and timestamp of the
     * buffer just dequeued.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();


    public VideoEncoderCore(int videoWidth, int videoHeight, int kiloBitRate,
                            int framerate, int iframeInterval, IH264DataSink h264DataSink) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, videoWidth, videoHeight);

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The rate is given in kilobits, so 2000 becomes 2,000,000 bits per second; changeBitrate,
        // by contrast, takes bits per second directly.
        format.setInteger(MediaFormat.KEY_BIT_RATE, kiloBitRate*1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Constant bitrate mode is only requested on API 21 and up; older devices keep the
            // codec default.
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        }
        Log.d(TAG, "format: " + format.toString());

        mH264DataSink = h264DataSink;

        // Create a MediaCodec encoder, and configure it with our format.  Get a Surface
        // we can use for input.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface() is only valid after configure() and before start(), which fixes
            // this order.
            mInputSurface = mEncoder.createInputSurface();
            mStartPts = 0;
            mEncoder.start();
        } catch (Exception e) {
            // The caller gets no object to release, so a codec that fails to set up is freed here.
            mEncoder.release();
            throw e;
        }

        // Staging buffer sized to one 4:2:0 raw frame, for example 1280x720 gives 1,382,400 bytes;
        // an encoded frame larger than this makes put() throw BufferOverflowException.
        mEncodedData = ByteBuffer.allocateDirect(videoWidth*videoHeight*3/2);
    }

    /**
     * Applies a new target bitrate to the running encoder without restarting it; on API levels
     * below 19 the request is dropped.
     */
    public void changeBitrate(int bps) {
        Log.i(TAG, "changeBitrate: " + bps);

        // api level 19 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle param = new Bundle();
            param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
            mEncoder.setParameters(param);
        }
    }

    //使编码器生成关键帧
    public void forceKeyFrame() {
        // api level 19 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle param = new Bundle();
            // The codec expects 0 here; the key itself asks for a sync frame as soon as possible.
            param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mEncoder.setParameters(param);
        }
    }

    //返回需要输入到编码器的Surface
    public Surface getInputSurface() {
        return mInputSurface;
    }

    //释放编码器
    public void release() {
        if (VERBOSE) Log.d(TAG, "releasing encoder objects");

        if (mEncoder != null) {
            // stop() comes before release(). mEncoder is nulled so that a second release() does
            // nothing, but drainEncoder and the setters must not be called afterwards.
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        mEncodedData = null;
    }

    //从编码器中取出数据，输出到IH264DataSink中
    public void drainEncoder(boolean endOfStream) {
        final int TIMEOUT_USEC = 10000;
        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            try {
                Log.d(TAG, "sending EOS to encoder");
                mEncoder.signalEndOfInputStream();
            } catch (IllegalStateException ex) {
                Log.w(TAG, "signalEndOfInputStream throw IllegalStateException");
                return;
            }
        }

        // The array index equals the status returned by dequeueOutputBuffer, so the array is
        // refreshed when the buffers change.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                // Copies the parameter sets into new direct buffers for the sink, while the byte
                // arrays stay in mSPS and mPPS.
                mSPS = newFormat.getByteBuffer("csd-0").array();
                mPPS = newFormat.getByteBuffer("csd-1").array();
                ByteBuffer sps = ByteBuffer.allocateDirect(mSPS.length);
                ByteBuffer pps = ByteBuffer.allocateDirect(mPPS.length);
                sps.put(mSPS);
                pps.put(mPPS);
                mH264DataSink.onSpsPpsData(sps, pps);
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    Log.e(TAG, "encoderOutputBuffer :" + encoderStatus + " was null");
                    break;      // out of while
                } else {
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the sink when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        // A size of 0 keeps the config buffer from reaching the sink while it is
                        // still released below.
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size != 0 && mH264DataSink != null) {
                        ((Buffer) mEncodedData).clear();
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                            mEncodedData.put(encodedData);
                            // Parse the first I-Frame to calculate start PTS value
                            if (mStartPts == 0){
                                mStartPts = mBufferInfo.presentationTimeUs;
                            }
                            final long iFramePtsMsec = (mBufferInfo.presentationTimeUs - mStartPts) / 1000;
                            mH264DataSink.onH264Data(mEncodedData, mBufferInfo.size, iFramePtsMsec, true);
                        } else {
                            mEncodedData.put(encodedData);
                            final long pFramePtsMsec = (mBufferInfo.presentationTimeUs - mStartPts) / 1000;
                            mH264DataSink.onH264Data(mEncodedData, mBufferInfo.size, pFramePtsMsec, false); 
                        }
                    }

                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                        } else {
                            if (VERBOSE) Log.d(TAG, "end of stream reached");
                        }
                        break;      // out of while
                    }
                }
            }
        }
    }
}

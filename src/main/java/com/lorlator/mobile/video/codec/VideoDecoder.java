/*
 * Wraps a native video decoder selected by type (H.264 software, VP8 or H.264 hardware) and feeds
 * each decoded picture on to the engine. The constructor opens the native decoder. Each
 * decodeFrame call borrows an output buffer from the shared pool and runs the native decode into
 * it. On success the buffer goes to the engine-wide decoder's compareFrame, is recycled, and the
 * size listener may be told the picture size. On failure the buffer is released and the error code
 * is logged. close shuts the native side down.
 */
package com.lorlator.mobile.video.codec;

import java.nio.ByteBuffer;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.videosdk.ByteBufferPool;

public class VideoDecoder implements VideoDecoderApi {
    //----------------------------------------------------------------------------
    //帧类型
    public final static int FrameType_I = 0;
    public final static int FrameType_P = 1;
    public final static int FrameType_B = 2;
    //----------------------------------------------------------------------------
    //解码输出buf 大小
    public final static int DecoderBufSize = 451 * 1024;
    //----------------------------------------------------------------------------
    //解码器类型
    public static final int DecoderType_H264 = 0;//x264
    public static final int DecoderType_VP8 = 1;//vp8
    public static final int DecoderType_H264HW = 2;//h264hw
    //----------------------------------------------------------------------------
    //解码错误类型
    public static final int DECODE_ERR_UNKNOWN = -1;//未知错误
    public static final int DECODE_ERR_TYPE = -2;//解码器类型错误
    public static final int DECODE_ERR_NOCODEC_X264 = -3;//未设置x264
    public static final int DECODE_ERR_NOCODEC_VP8 = -4;//未设置vp8
    public static final int DECODE_ERR_DECODEX264 = -5;//x264解码出错
    public static final int DECODE_ERR_DECODEVP8 = -6;//vp8解码出错
    public static final int DECODE_ERR_BUF = -7;//解码缓存不够

    private int nativePointer = 0;
    private int decodedWidth = -1;
    private int decodedHeight = -1;


    /**
     * Single listener slot; addDecodeCallback overwrites it rather than keeping several.
     */
    VideoSizeListener mIOnVideoDecodeCallBack = null;


    /**
     * A failed openDecoder is only logged, so the object still exists and later decodes report
     * their error codes instead.
     */
    public VideoDecoder(VideoSizeListener callback, int pType) {
        mIOnVideoDecodeCallBack = callback;
        if (!openDecoder(pType))
            Logger.error("yy-videodecoder", "openDecoder fail ===> encoderType: " + pType);
    }


    public void addDecodeCallback(VideoSizeListener callback) {
        mIOnVideoDecodeCallBack = callback;
    }


    @Override
    public void close() {
        closeDecoder();
    }


    @Override
    public void decodeFrame(int frameType, int frame_id, ByteBuffer data, int size, int watermarkT, int timestamp, boolean needViewChange) {
        ByteBuffer bufferDecoded = ByteBufferPool.getInstance().acquireBuffer(DecoderBufSize);
        // A positive return means a picture was produced; 0 and the negative DECODE_ERR_* codes
        // are failures decoded by printErrInfo.
        int ret = decodeFrame(frameType, data, size, watermarkT, bufferDecoded);
        if (ret > 0) {
            Logger.verbose("yy-videodecoder", "decodeFrame suc ===> ret: " + ret);
            // A YUV 4:2:0 picture needs width*height*3/2 bytes; 640x480 gives 460800, which fits
            // in 451*1024 = 461824, while 1280x720 gives 1382400 and is logged here.
            int decodedBufSize = decodedWidth * decodedHeight * 3 / 2;
            if (decodedBufSize > DecoderBufSize)
                Logger.error("yy-videodecoder", "decodedWidth=" + decodedWidth + ", decodedHeight=" + decodedHeight);
            if (VideoEngine.decoder != null){
                VideoEngine.decoder.compareFrame(bufferDecoded, frameType, frame_id);
            }
            // Recycled before the size callback, so the listener only gets dimensions and never
            // touches this buffer.
            ByteBufferPool.getInstance().recycleBuffer(bufferDecoded);
            if (mIOnVideoDecodeCallBack != null && needViewChange) {
                Logger.verbose("yy-videodecoder", "decodeFrame suc ===> size: " + decodedBufSize);
                mIOnVideoDecodeCallBack.onSizeChanged(decodedWidth, decodedHeight);
            }
        } else {//release buffer
            ByteBufferPool.getInstance().releaseBuffer(bufferDecoded);
            printErrInfo(ret);
        }
    }


    /**
     * Maps each DECODE_ERR_* value, plus 0 for an empty input, to a log message; any other value
     * falls to the last branch.
     */
    private void printErrInfo(int err) {
        if (err == DECODE_ERR_UNKNOWN)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: unknown but in native");
        else if (err == DECODE_ERR_TYPE)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode type error");
        else if (err == DECODE_ERR_NOCODEC_X264)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: has not set x264 codec ,maybe not rec i frame");
        else if (err == DECODE_ERR_NOCODEC_VP8)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: has not set vp8 codec ,maybe not rec i frame");
        else if (err == DECODE_ERR_DECODEX264)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode in x264 error");
        else if (err == DECODE_ERR_DECODEVP8)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode in vp8 error");
        else if (err == DECODE_ERR_BUF)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode buf is too big");
        else if (err == 0)
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: size is 0");
        else
            Logger.error("yy-videodecoder", "decodeFrame fail ===> reason: sorry unknow err type");
    }


    private native boolean openDecoder(int decoderType);

    /**
     * Native decode into bufferDecoded; decodedWidth and decodedHeight are read right after this
     * call, and no Java method in this class assigns them.
     */
    private native int decodeFrame(int frameType, ByteBuffer data, int size, int watermarkType, ByteBuffer bufferDecoded);

    private native boolean closeDecoder();
}

/*
 * Wraps a platform H.264 decoder chosen by HardwareCodecDetector. The constructor creates,
 * configures and starts it, then starts a DecodeOutputThread that drains results. decodeFrame
 * copies each compressed frame into a codec input buffer on the caller's thread. close sends an
 * end-of-stream input, waits for the output thread to finish, then stops and releases the codec.
 * Fields are package-private so DecodeOutputThread can update the output buffers, format and crop
 * size.
 */
package com.lorlator.mobile.video.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

public final class HwVideoDecoder implements VideoDecoderApi {
    
    /**
     * Set by VideoCodecFactory after a successful start; it may stay null.
     */
    VideoSizeListener callback  = null;
    
    volatile boolean running    = false;
    DecodeOutputThread outputThread = null;
    
    int cropWidth               = -1;
    int cropHeight              = -1;
    
    /**
     * Field initializers run before the constructor body, so the codec list is probed before any
     * codec is created.
     */
    String decoderName          = HardwareCodecDetector.getDecoderName();
    
    MediaCodec codec    = null;
    ByteBuffer[] inputBuffers   = null;
    ByteBuffer[] outputBuffers  = null;
    MediaFormat outputFormat    = null;
    
    /**
     * Stays false when no decoder was found or start failed, which makes close do nothing and
     * tells the factory to fall back.
     */
    boolean started             = false;
    
    public HwVideoDecoder() {
        if (decoderName != null) {
            Logger.debug("yy-videoencoder", "hardware decoder name " + decoderName);
            try {
                codec = MediaCodec.createByCodecName(decoderName);
                // Configured for 640x480 with no output surface, so decoded frames come back in
                // byte buffers.
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
                codec.configure(format, null, null, 0);
                codec.start();
            } catch (Exception e) {
                // On failure a partly built codec is released, and running and started stay false.
                Logger.verbose("yy-videodecoder", "failed to start hardware decoder: " + decoderName + " message: " + e.getMessage(), e);
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                return;
            }
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            outputThread = new DecodeOutputThread(this);
            outputThread.start();
            running = true;
            started = true;
        }
    }
    
    @Override
    public final void close() {
        if (started) {
            running = false;
            // The end-of-stream input must be queued before the join, because the output thread
            // exits only after it sees end of stream.
            final int index = codec.dequeueInputBuffer(-1);
            inputBuffers[index].clear();
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                Logger.error("yy-videodecoder", "video decode thread is interrupted unexpectedly.");
            }
            outputThread = null;
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    @Override
    public final void decodeFrame(int pts, int frameRate, ByteBuffer data, int offset, int length, int timestamp, boolean isIFrame) {
        if (!running) {
            Logger.warn("yy-videodecoder", "decoder not running");
        }
        final int index = codec.dequeueInputBuffer(-1);
        inputBuffers[index].clear();
        // Copies data from its current position to its limit; the byte count passed to the codec
        // is length.
        inputBuffers[index].put(data);
        // A pts of 1 marks the frame as a sync frame; timestamp becomes the presentation time.
        codec.queueInputBuffer(index, 0, length, timestamp, pts == 1 ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
    }
}

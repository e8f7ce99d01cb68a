/*
 * Wraps a platform H.264 encoder driven by two worker threads. Callers hand raw frames to encode,
 * which queues them as dirty buffers in frameBufferPool and wakes EncodeInputThread through lock.
 * That thread paces, converts and queues the frames to the codec, and EncodeOutputThread passes
 * encoded frames to encodeCallback. open must succeed before encode or the reset methods are used.
 * resetparams and resetEncodeSize restart the codec and both threads with the new settings.
 */
package com.lorlator.mobile.video.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lorlator.mobile.util.Logger;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public final class HwVideoEncoder implements VideoEncoderApi {
    
    MediaCodec codec;
    MediaFormat format;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    
    int width;
    int height;
    int stride;
    int sliceHeight;
    int bitrate;
    int frameRate;
    int iFrameInterval;
    
    private EncodeInputThread inputThread = null;
    private EncodeOutputThread outputThread = null;
    /**
     * Monitor the input thread waits on for up to 100 ms; encode and notifySendDone notify it.
     */
    Object lock                 = new Object();
    /**
     * Time of the last frame taken by the input thread, used to pace frames to frameRate.
     */
    long lastEncodeTimeMs       = 0L;
    CodecBufferManager frameBufferPool = new CodecBufferManager();
    
    /**
     * Static, so the count is shared across every encoder instance.
     */
    static int outputFrameCount = 0;
    long outputBytes            = 0;
    
    /**
     * Volatile because the worker threads poll it to know when to exit.
     */
    volatile boolean running    = false;
    
    ByteBuffer inputBuffer  = null;
    /**
     * Holds one encoded frame for the encode callback, with the config prepended for key frames.
     */
    ByteBuffer frameBuffer  = null;
    
    EncodeCallback encodeCallback       = null;
    private EncodeSizeListener sizeListener = null;
    
    /**
     * Read at construction, so the codec list is probed when the first encoder is created.
     */
    int colorFormat         = HardwareCodecDetector.getColorFormat();
    String encoderName      = HardwareCodecDetector.getEncoderName();
    
    ByteBuffer configBuffer = null;
    
    boolean opened          = false;
    
    @Override
    public final void open(int netType, int width, int height, int stride, int silceHeight, int maxBitrate, int maxFramerate) {
        if (opened) {
            Logger.warn("yy-videoencoder", "encoder already inited.");
            return;
        }
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sliceHeight = silceHeight;
        this.frameRate = maxFramerate;
        this.bitrate = maxBitrate;
        // Key frame interval in seconds, the unit MediaFormat.KEY_I_FRAME_INTERVAL uses; open
        // always starts at 1.
        this.iFrameInterval = 1;
        // Without a detected encoder nothing is created and opened stays false, which the factory
        // uses to fall back.
        if (encoderName != null) {
            Logger.debug("yy-videoencoder", "hardware encoder name " + encoderName);
            try {
                codec = MediaCodec.createByCodecName(encoderName);
                format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (Exception e) {
                Logger.verbose("yy-videodecoder", "failed to start hardware encoder: " + encoderName + " message: " + e.getMessage(), e);
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                return;
            }
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            // The listener sees the size only if it was registered before open.
            if (sizeListener != null) {
                sizeListener.onSizeChanged(width, height);
            }
            // Pooled raw frames and the converted input are 460800 bytes each; encoded frames must
            // fit in 153600.
            frameBufferPool.initBuffers(460800);
            inputBuffer = ByteBuffer.allocateDirect(460800);
            frameBuffer = ByteBuffer.allocate(153600);
            startThreads();
            opened = true;
        }
    }
    
    public final boolean isOpened() {
        return opened;
    }

    @Override
    public final void close() {
        if (opened) {
            // Threads stop before the codec, since stopping the output thread queues an
            // end-of-stream buffer to the still-running codec.
            stopThreads();
            codec.stop();
            codec.release();
            frameBuffer = inputBuffer = null;
            frameBufferPool.releaseBuffers();
        }
        opened = false;
    }

    @Override
    public final void addEncodeCallback(EncodeCallback callback) {
        this.encodeCallback = callback;
    }

    @Override
    public final void addEncodeChangeListener(EncodeSizeListener listener) {
        this.sizeListener = listener;
    }
    
    private void notifyEncodeThread() {
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public final boolean encode(byte[] data, int length) {
        boolean isEmpty = false;
        if (!running) {
            Logger.error("yy-videoencoder", "video encode threads are not running");
            return isEmpty;
        }
        // Clamped so a length beyond the array copies only data.length bytes.
        if (length > data.length) {
            length = data.length;
        }
        // Arrays from getEncoderBuffer already belong to a pool buffer, so the frame is used in
        // place instead of copied.
        CodecBuffer buf = frameBufferPool.getOwner(data);
        if (buf != null) {
            buf.buffer.rewind();
            buf.buffer.limit(length);
        } else {
            buf = frameBufferPool.acquireBuffer();
            if (buf != null) {
                try {
                    buf.buffer.clear();
                    buf.buffer.put(data, 0, length);
                    buf.buffer.flip();
                } catch (BufferOverflowException e) {
                    frameBufferPool.putEmptyBuffer(buf);
                    buf = null;
                }
            }
        }
        if (buf != null) {
            frameBufferPool.putDirtyBuffer(buf);
        }
        // True is returned whenever the threads run, even if the frame was dropped because no
        // buffer was free.
        isEmpty = true;
        notifyEncodeThread();
        return isEmpty;
    }

    @Override
    public final void resetparams(int maxFrameRate, int maxBitrate, int iFrameInterval, boolean saveToDisk, int quality) {
        bitrate = maxBitrate;
        frameRate = maxFrameRate;
        // The incoming interval is in frames and is turned into seconds: 30 frames at 15 fps gives
        // 2, and 10 frames at 15 fps gives 0, which is raised to 1 below. A frame rate of 0 makes
        // this division throw ArithmeticException.
        this.iFrameInterval = iFrameInterval / frameRate;
        // A requested interval of exactly 1 frame keeps 0 seconds.
        if (this.iFrameInterval == 0
                && iFrameInterval != 1) {
            this.iFrameInterval = 1;
        }
        restartEncoder();
    }

    @Override
    public final void resetEncodeSize(int width, int height, int stride, int sliceHeight) {
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sliceHeight = sliceHeight;
        if (sizeListener != null) {
            sizeListener.onSizeChanged(width, height);
        }
        restartEncoder();
    }
    
    private void restartEncoder() {
        try {
            // Threads stop while the old codec still runs. A new codec is then built from the
            // current width, height, bitrate, frame rate and interval, and fresh threads start on
            // it. Checked exceptions, such as one from createByCodecName, are rethrown unchecked.
            stopThreads();
            codec.stop();
            codec.release();
            codec = MediaCodec.createByCodecName(encoderName);
            format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            startThreads();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public final int getFrameRate() {
        return frameRate;
    }

    @Override
    public final int getCodeRate() {
        return bitrate;
    }

    @Override
    public final int getIFrameIVal() {
        // Converts the interval back to frames, so 2 seconds at 15 fps gives 30; 0 is reported as
        // 1.
        int val = iFrameInterval * frameRate;
        if (val == 0) {
            val = 1;
        }
        return val;
        
    }

    @Override
    public final void forceSendIFrame(boolean force) {
        // force to generate iframe, do nothing for now
        return;
    }

    @Override
    public final void setRcControlMethod(int method) {
        // set free quota method, do nothing for now.
        return;
    }
    
    @Override
    public final void notifySendDone() {
        notifyEncodeThread();
    }

    private void startThreads() {
        Logger.info("yy-videoencoder", "start encode threads");
        // Existing threads are stopped first so two pairs never share the codec; running is set
        // before starting so the new loops do not exit at once.
        if (running) {
            stopThreads();
        }
        running = true;
        inputThread = new EncodeInputThread(this);
        inputThread.start();
        outputThread = new EncodeOutputThread(this);
        outputThread.start();
    }
    
    private void stopThreads() {
        Logger.info("yy-videoencoder", "stop encode threads");
        // Clearing running plus the interrupt breaks the input thread out of wait or sleep so its
        // loop sees the flag; its join is capped at 3 seconds.
        if (running) {
            running = false;
            if (inputThread != null) {
                inputThread.interrupt();
                try {
                    inputThread.join(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inputThread = null;
            }
            if (outputThread != null) {
                // An empty input buffer with the end-of-stream flag makes the output thread exit
                // after draining, and the join waits for that without a limit.
                final int index = codec.dequeueInputBuffer(-1);
                inputBuffers[index].clear();
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                try {
                    outputThread.join();
                } catch (InterruptedException e) {
                    Logger.error("yy-videodecoder", "video decode thread is interrupted unexpectedly.");
                }
                outputThread = null;
            }
        }
    }

    @Override
    public final byte[] getEncoderBuffer() {
        // Hands out the pool buffer's backing array so a caller can fill a frame in place; returns
        // null when no buffer is free.
        CodecBuffer buf = frameBufferPool.acquireBuffer();
        if (buf == null) {
            return null;
        } else {
            return buf.buffer.array();
        }
    }
    
    @Override
    public final void recyleEncoderBuffer(byte[] buf) {
        // Arrays that do not belong to the pool are ignored.
        CodecBuffer cb = frameBufferPool.getOwner(buf);
        if (cb != null) {
            frameBufferPool.putEmptyBuffer(cb);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the checked throwable passes
        // through without a throws clause. The method never returns, and its RuntimeException
        // return type lets callers write throw.
        throw (T) thrown;
    }
}

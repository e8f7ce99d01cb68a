package com.lorlator.mobile.video.codec;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

/**
 * Moves queued raw frames into codec input. It is paced by the frame rate and held back while the
 * packet sink has no free space.
 */
final class EncodeInputThread extends Thread {
    
    final HwVideoEncoder encoder;
        
    public EncodeInputThread(HwVideoEncoder aEncoder) {
        super("Video Encode input thread");
        this.encoder = aEncoder;
    }

    @Override
    public final void run() {
        while (encoder.running) {
            // wait until a frame is queued or 100 ms pass
            synchronized (encoder.lock) {
                try {
                    encoder.lock.wait(100);
                } catch (InterruptedException e) {
                    // Interrupts from stopThreads() come here and loop back to the running check.
                    continue;
                }
            }
            // No frame is taken while getQueueEmptySize() is 0 or less; frames stay queued.
            if (VideoEngine.getController().getRecvBuffer().getSendWindowSize() <= 0) {
                Logger.verbose("yy-send", "encode queueEmptySize <= 0");
                continue;
            }
    
            long sleeptime = SystemClock.uptimeMillis();
            if (encoder.lastEncodeTimeMs > 0) {
                int iInterval = 100;
                if (encoder.frameRate > 0) {
                    // For example, 15 fps gives 66 ms. A frame rate of 0 or less keeps 100 ms.
                    iInterval = 1000 / encoder.frameRate;
                }

                int nNeedDely = (int) (sleeptime - encoder.lastEncodeTimeMs);
                // Sleeps only when the time since the last encode is positive and below interval
                // minus 10 ms. It sleeps for the rest of the interval. For example, interval 66 and
                // 20 ms elapsed sleeps 46 ms.
                if (nNeedDely > 0 && nNeedDely < iInterval - 10) {
                    try {
                        Thread.sleep(iInterval - nNeedDely);
                    } catch (InterruptedException e) {
                        continue;
                    }
                    sleeptime = SystemClock.uptimeMillis();
                }
            }
            final CodecBuffer codecBuffer = encoder.frameBufferPool.getDirtyBuffer();
            if (codecBuffer == null) {
                Logger.verbose("yy-send", "encode getEncoding return null");
                continue;
            }
            // Updated only when a frame was taken, using the time read after any sleep.
            encoder.lastEncodeTimeMs = sleeptime;
    
            VideoEngine.getCodecBridge().incrementSendCount();
            final int index = encoder.codec.dequeueInputBuffer(-1);
            encoder.inputBuffers[index].clear();
            encoder.inputBuffer.clear();
            YuvFrameConverter.fitFrameToSize(encoder.format, codecBuffer.buffer, encoder.inputBuffer, encoder.stride, encoder.sliceHeight);
            // The pool buffer is returned as soon as it has been converted, before the codec input
            // is queued.
            encoder.frameBufferPool.putEmptyBuffer(codecBuffer);
            encoder.inputBuffers[index].put(encoder.inputBuffer);
            // Presentation time is always 0 and no flags are set. The size is inputBuffer's limit
            // after conversion.
            encoder.codec.queueInputBuffer(index, 0, encoder.inputBuffer.limit(), 0, 0);
        }
    }
}

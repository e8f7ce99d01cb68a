/*
 * Runs the video encode loop on its own thread. It takes filled frame buffers from the encoder's
 * buffer manager, encodes them at a paced rate and passes the output to the encode callback. Each
 * pass waits on the encoder's ready event until data is present and the receive buffer's send
 * window is open. It then sleeps so frames are about one frame interval apart, encodes the frame
 * and returns the buffer to the empty pool. Run state, counters and the output buffer live on the
 * shared VideoEncoder. Clearing mIsRunning ends the loop, after which buffers are marked clean and
 * the decoder dump stops.
 */
package com.lorlator.mobile.video.codec;

import android.os.Process;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

final class EncodeThread extends Thread
{
    final VideoEncoder encoder;

    EncodeThread(VideoEncoder videoencoder)
    {
        super("Video Encoder thread");
        encoder = videoencoder;
    }

    @Override
    public final void run() {
        CodecBuffer codecbuffer;
        // Priority 10 is Android's background thread priority.
        Process.setThreadPriority(10);
        encoder.mIsRunning = true;
        // j is the target frame interval in ms. It stays 100 until a real frame rate is known; for
        // example, 25 fps gives 1000 / 25 = 40.
        int j = 100;

        if(VideoEngine.decoder != null)
            VideoEngine.decoder.startDump();

        while (encoder.mIsRunning) {
            if(encoder.mRealFrameRate > 0)
                j = 1000 / encoder.mRealFrameRate;

            // event wait begin
            synchronized ( encoder.mReadyEvent ) {
                // The wait lasts at most one frame interval, so the loop still re-checks
                // mIsRunning and the frame rate when nobody notifies.
                if(!encoder.hasEncodingData() || ( VideoEngine.getController().getRecvBuffer().getSendWindowSize() <= 0 ) )
                    try {
                        encoder.mReadyEvent.wait(j);
                    } catch (InterruptedException ignored) {
                        // continue goes back to the loop test, so an interrupt can end the thread
                        // once mIsRunning is false.
                        continue;
                    }
            }
            // event wait end

            if(VideoEngine.getController().getRecvBuffer().getSendWindowSize() <= 0) {
                // The window is checked again after waking, because the wait may also end by
                // timeout with the window still closed.
                Logger.verbose("yy-send", "encode queueEmptySize <= 0");
                continue;
            }
            // compute sleep time
            long l = SystemClock.uptimeMillis();
            // Example of the pacing: with j = 40 and the previous encode 20 ms ago, it sleeps 40 -
            // 5 - 20 = 15 ms. A negative gap, or one already at j - 5 or more, skips the sleep.
            if(encoder.mLastEncode > 0L) {
                int realInt = (int)(l - encoder.mLastEncode);
                if(realInt >= 0 && realInt < j - 5) {
                    try {
                        Thread.sleep(j - 5 - realInt);
                    } catch (InterruptedException ignored) {
                        continue;
                    }
                    l = SystemClock.uptimeMillis();
                }
            }

            codecbuffer = encoder.codecBufMgr.getDirtyBuffer();
            // No filled buffer was obtained, so there is nothing to return to the pool and the
            // loop goes straight to the next pass.
            if(codecbuffer == null) {
                Logger.verbose("yy-videoencoder", "encode getEncoding return null");
                continue;
            }
            if(encoder.forceSendIFrame) {
                encoder.forceIFrame();
                encoder.forceSendIFrame = false;
                Logger.info("yy-videoencoder", "force send i frame.");
            }


            // The stamp is set before encoding, so the pacing above and the elapsed time logged
            // below both measure from the start of this encode. A skipped frame also updates it.
            encoder.mLastEncode = l;

            VideoEngine.getCodecBridge().incrementPlayCount();
            encoder.encodedBytes.clear();
            // Exactly one frame is dropped per request, and the buffer is still returned to the
            // pool below.
            if(encoder.mNeedSkipFrame) {
                encoder.mNeedSkipFrame = false;
                Logger.verbose("yy-videoencoder", "Skip One Frame after I Frame");
            } else {
                // The input length is the buffer's limit, so the dirty buffer's limit must mark
                // the end of the frame data.
                boolean encodeFrameRet = encoder.encodeFrame(codecbuffer.buffer, codecbuffer.buffer.limit(), encoder.encodedBytes);
                if(encodeFrameRet) {
                    // encodeFrame reports the output length through encodedBytesLen, and the limit
                    // trims encodedBytes to that data before it is passed on.
                    encoder.encodedBytes.limit(encoder.encodedBytesLen);
                    if(VideoEngine.decoder != null)
                        VideoEngine.decoder.pushOriginalFrame(codecbuffer.buffer, encoder.encodedseq);

                    if(encoder.mIOnVideoEncodeCallBack != null)
                        encoder.mIOnVideoEncodeCallBack.onEncodedFrame(encodeFrameRet, encoder.encodedBytes, encoder.encodedframeType, encoder.encodedpts, encoder.encodedseq);

                    Logger.verbose("yy-videoencoder", "encodeFrame suc ===> size: " + encoder.encodedBytesLen + " frametype:" + encoder.encodedframeType + " time:" + (SystemClock.uptimeMillis() - encoder.mLastEncode) );

                    encoder.mVideoEncodeBytes += (long)encoder.encodedBytesLen;
                } else {
                    Logger.error("yy-videoencoder", "encodeFrame fail ===> ret: " + encodeFrameRet);
                    Logger.verbose("yy-send", "encode fail");
                }
            }
            // Every buffer obtained above is handed back here, whether it was encoded, skipped or
            // failed.
            encoder.codecBufMgr.putEmptyBuffer(codecbuffer);
        }
        encoder.encodedBytes = null;
        encoder.codecBufMgr.markAllClean();
        if(VideoEngine.decoder != null)
            VideoEngine.decoder.stopDump();
    }
}

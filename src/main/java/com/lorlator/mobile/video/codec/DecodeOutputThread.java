/*
 * Drains decoded output from the HwVideoDecoder's MediaCodec on its own thread, blocking until
 * each result is ready. Buffer-set and format changes refresh the decoder's shared outputBuffers,
 * outputFormat and crop size fields. Each data buffer is cropped into a pooled buffer, then the
 * size listener hears the crop size and the codec buffer is released. The loop ends after the
 * buffer flagged end of stream, which HwVideoDecoder.close queues before joining this thread.
 */
package com.lorlator.mobile.video.codec;

import android.media.MediaCodec;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.videosdk.ByteBufferPool;

import java.nio.ByteBuffer;

final class DecodeOutputThread extends Thread {
    
    final HwVideoDecoder decoder;
    
    public DecodeOutputThread(HwVideoDecoder aDecoder) {
        super("Video Decode thread");
        this.decoder = aDecoder;
    }
    
    @Override
    public final void run() {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A timeout of -1 waits without limit, so without the end-of-stream buffer queued by close
        // this call would block indefinitely.
        int index = decoder.codec.dequeueOutputBuffer(info, -1);
        while (true) {
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Logger.debug("yy-videodecoder", "decoder output buffers changed");
                decoder.outputBuffers = decoder.codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                decoder.outputFormat = decoder.codec.getOutputFormat();
                Logger.debug("yy-videodecoder", "decoder output format changed: " + decoder.outputFormat);
                // Crop edges are inclusive, hence the +1: crop-left 0 and crop-right 319 give a
                // width of 320.
                decoder.cropWidth = decoder.outputFormat.getInteger("crop-right") - decoder.outputFormat.getInteger("crop-left") + 1;
                decoder.cropHeight = decoder.outputFormat.getInteger("crop-bottom") - decoder.outputFormat.getInteger("crop-top") + 1;
            } else if (info.size == 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                decoder.codec.releaseOutputBuffer(index, false);
            } else {
                final ByteBuffer buf = ByteBufferPool.getInstance().acquireBuffer(460800);
                buf.clear();
                // Clearing resets the codec buffer's position and limit so the crop reads it from
                // its start.
                decoder.outputBuffers[index].clear();
                YuvFrameConverter.cropFrame(decoder.outputFormat, decoder.outputBuffers[index], buf);
                buf.clear();
                if (decoder.callback != null) {
                    ByteBufferPool.getInstance().recycleBuffer(buf);
                    decoder.callback.onSizeChanged(decoder.cropWidth, decoder.cropHeight);
                } else {
                    ByteBufferPool.getInstance().releaseBuffer(buf);
                }
                decoder.codec.releaseOutputBuffer(index, false);
            }
            // Checked after the branch, so an end-of-stream buffer that carries data is still
            // cropped and released before the loop exits.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                break;
            }
            index = decoder.codec.dequeueOutputBuffer(info, -1);
        }
    }
}

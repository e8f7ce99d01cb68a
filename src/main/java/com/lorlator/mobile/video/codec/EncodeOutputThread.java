/*
 * Drains encoded output from the HwVideoEncoder's MediaCodec on its own thread and hands each
 * frame to the encoder's callback. Codec config output is kept in configBuffer and copied in front
 * of every sync frame, while other frames are copied alone. Both kinds go into the shared
 * frameBuffer, whose contents are overwritten by the next output. The loop ends after the
 * end-of-stream buffer that stopThreads queues before joining this thread.
 */
package com.lorlator.mobile.video.codec;

import android.media.MediaCodec;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class EncodeOutputThread extends Thread {
            
    final HwVideoEncoder encoder;
    
    public EncodeOutputThread(HwVideoEncoder aEncoder) {
        super("Video Encode output thread");
        this.encoder = aEncoder;
    }
    
    @Override
    public final void run() {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = encoder.codec.dequeueOutputBuffer(info, -1);
        while (true) {
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Logger.debug("yy-videoencoder", "encode output buffer changed");
                encoder.outputBuffers = encoder.codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Logger.debug("yy-videoencoder", "encode output format changed");
            } else if (info.size == 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                encoder.codec.releaseOutputBuffer(index, false);
            } else {
                // The int cast keeps only the low 32 bits of the uptime in milliseconds.
                final int ts = (int) SystemClock.uptimeMillis();
                // The counter is static, so it is shared by every encoder instance, and it also
                // counts codec config outputs.
                ++HwVideoEncoder.outputFrameCount;
                // Position and limit bound the buffer to its valid bytes, so each put below copies
                // exactly info.size bytes.
                encoder.outputBuffers[index].position(info.offset);
                encoder.outputBuffers[index].limit(info.offset + info.size);
    
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    // Sized to the config output exactly, so the clear() before each sync frame,
                    // which restores the limit to capacity, exposes the whole stored config again.
                    encoder.configBuffer = ByteBuffer.allocate(info.size);
                    encoder.configBuffer.put(encoder.outputBuffers[index]);
                } else if ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                    // key frames are sent with the codec config prepended
                    encoder.configBuffer.clear();
                    encoder.frameBuffer.clear();
                    // The config plus the frame must fit frameBuffer's 153600-byte capacity, or
                    // put throws BufferOverflowException.
                    encoder.frameBuffer.put(encoder.configBuffer);
                    encoder.frameBuffer.put(encoder.outputBuffers[index]);
                    encoder.frameBuffer.flip();
                    if (encoder.encodeCallback != null) {
                        // Type 1 marks a key frame and type 2 any other frame in the callback.
                        encoder.encodeCallback.onEncodedFrame(true, encoder.frameBuffer, 1, ts, HwVideoEncoder.outputFrameCount);
                    }
                } else {
                    encoder.frameBuffer.clear();
                    encoder.frameBuffer.put(encoder.outputBuffers[index]);
                    encoder.frameBuffer.flip();
                    if (encoder.encodeCallback != null) {
                        encoder.encodeCallback.onEncodedFrame(true, encoder.frameBuffer, 2, ts, HwVideoEncoder.outputFrameCount);
                    }
                }
                // Counts config bytes as well as frame bytes.
                encoder.outputBytes += info.size;
                encoder.codec.releaseOutputBuffer(index, false); // true: render directly to screen.
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                break;
            }
            index = encoder.codec.dequeueOutputBuffer(info, -1);
        }
    }
}

/*
 * Takes each camera preview frame, drops warm-up, early and blank frames, then reorders chroma,
 * rotates or flips the image, copies it into one of two preview slots for the GL views and hands
 * it to the codec. openEncoder and updateEncodeSize size the codec from the same owner fields the
 * frame path reads, halving both sides under noEncoderBuffer because that path downscales by two.
 * All state is shared through the owner VideoSdk: bufferLock guards the slot swap that renderers
 * read, and nextFrameTime paces which frames are kept.
 */
package com.lorlator.mobile.videosdk;

import android.hardware.Camera;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

final class CameraPreviewCallback implements Camera.PreviewCallback {
    CameraPreviewCallback(VideoSdk owner) {
        this.owner = owner;
        firstFrameChecked = false;
        // Starting at 1, frames seen while the value is 1 through 10 are discarded, so the first
        // ten frames never reach the encoder.
        skippedFrames = 1;
    }

    /**
     * The pacing fields are zeroed so the next frame passes the deadline check, and an
     * EncodeCallbackAdapter is registered before open so output is forwarded. Width and height
     * swap when paused, since paused frames are rotated a quarter turn, and halve under
     * noEncoderBuffer: a 640x480 default with both set opens at 240x320.
     */
    public void openEncoder() {
        this.owner.fps = VideoEngine.getCodecBridge().getFrameRate2();
        Logger.info("yy-video", "open video encoder, encodeType " + this.owner.encodeMode + " initRate " + this.owner.bitrate + " frameRate " + this.owner.fps);
        this.owner.nextFrameTime = 0;
        this.owner.lastFrameMs = 0;
        this.owner.frameDelayMs = 0;
        EncodeCallbackAdapter encodeCallback = new EncodeCallbackAdapter(this);
        VideoEngine.getCodecBridge().setCodeRateLimits(this.owner.minBitrate, this.owner.maxBitrate);
        VideoEngine.getCodec().addEncodeCallback(encodeCallback);
        VideoEngine.getCodec().setRcControlMethod(this.owner.scaleFactor);
        int scale = this.owner.noEncoderBuffer ? 2 : 1;
        VideoEngine.getCodec().open(this.owner.encodeMode, this.owner.maxWidth, this.owner.maxHeight,
                (!this.owner.paused ? this.owner.defaultWidth : this.owner.defaultHeight) / scale,
                (!this.owner.paused ? this.owner.defaultHeight : this.owner.defaultWidth) / scale,
                this.owner.bitrate, this.owner.fps);
    }

    /**
     * Must give the same size as openEncoder, because onPreviewFrame feeds frames shaped by
     * paused, noEncoderBuffer and the default size.
     */
    public void updateEncodeSize() {
        int scale = this.owner.noEncoderBuffer ? 2 : 1;
        VideoEngine.getCodec().resetEncodeSize(this.owner.maxWidth, this.owner.maxHeight,
                (!this.owner.paused ? this.owner.defaultWidth : this.owner.defaultHeight) / scale,
                (!this.owner.paused ? this.owner.defaultHeight : this.owner.defaultWidth) / scale);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            Logger.info("yy-video", "empty preview frame data");
            return;
        }

        VideoEngine.getCodecBridge().incrementCaptureCount();
        // Each early return recycles the buffer with the codec and calls addPreviewBuffer before
        // leaving; the capture count above already includes these frames.
        if (this.skippedFrames <= 10) {
            ++this.skippedFrames;
            VideoEngine.getCodec().recyleEncoderBuffer(data);
            this.owner.addPreviewBuffer();
            return;
        }

        long now = SystemClock.uptimeMillis();
        // frameDelayMs is updated even for dropped frames. A nextFrameTime of 0 means no deadline
        // yet, so the first frame after openEncoder passes.
        this.owner.frameDelayMs = now - this.owner.lastFrameMs;
        if ((this.owner.nextFrameTime != 0) && (this.owner.nextFrameTime > now)) {
            VideoEngine.getCodec().recyleEncoderBuffer(data);
            this.owner.addPreviewBuffer();
            return;
        }

        // Skip frames that are still blank (all-zero luma, 0x80 chroma)
        if (!this.firstFrameChecked) {
            // Runs only until the first non-blank frame; one differing byte ends each scan early,
            // and the chroma scan covers every byte after the width*height luma bytes.
            int blank = 1;
            int pos = 0;
            while (true) {
                if (pos < (this.owner.defaultHeight * this.owner.defaultWidth)) {
                    if (data[pos] != 0) {
                        blank = 0;
                        break;
                    }

                    ++pos;
                    continue;
                }

                break;
            }

            if (blank != 0) {
                pos = this.owner.defaultHeight * this.owner.defaultWidth;
                while (true) {
                    if (pos < data.length) {
                        if (data[pos] != -128) {
                            blank = 0;
                            break;
                        }

                        ++pos;
                        continue;
                    }

                    break;
                }
            }

            if (blank != 0) {
                VideoEngine.getCodec().recyleEncoderBuffer(data);
                this.owner.addPreviewBuffer();
                return;
            }

            this.firstFrameChecked = true;
        }

        if (this.owner.encoding) { // swap the two chroma planes
            // For 640x480 the planes start at 307200 and 384000, 76800 bytes each; frameBuffer
            // holds one plane during the swap.
            int firstPlane = this.owner.defaultHeight * this.owner.defaultWidth;
            int secondPlane = (this.owner.defaultHeight * this.owner.defaultWidth) * 5 / 4;
            System.arraycopy(data, firstPlane, this.owner.frameBuffer, 0, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
            System.arraycopy(data, secondPlane, data, firstPlane, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
            System.arraycopy(this.owner.frameBuffer, 0, data, secondPlane, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
        }
        else if (!this.owner.capturing) { // split interleaved chroma into two planes
            // Odd bytes of the width*height/2 interleaved region go to frameBuffer, even bytes are
            // compacted in place (the write index is always half the read index, so nothing unread
            // is overwritten), then the odd bytes follow: a0 b0 a1 b1 becomes a0 a1 b0 b1.
            int chromaOffset = this.owner.defaultHeight * this.owner.defaultWidth;
            int oddCount = 0;
            int step = 1;
            while (true) {
                if (step < ((this.owner.defaultHeight * this.owner.defaultWidth) / 2)) {
                    this.owner.frameBuffer[oddCount] = data[chromaOffset + step];
                    ++oddCount;
                    step += 2;
                    continue;
                }

                break;
            }

            int evenCount = 0;
            step = 0;
            while (true) {
                if (step < ((this.owner.defaultHeight * this.owner.defaultWidth) / 2)) {
                    data[chromaOffset + evenCount] = data[chromaOffset + step];
                    ++evenCount;
                    step += 2;
                    continue;
                }

                break;
            }

            System.arraycopy(this.owner.frameBuffer, 0, data, chromaOffset + evenCount, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
        }

        // Paused frames are rotated through encoderBuffer, one way when recording and the other
        // otherwise, so later steps swap width and height; unpaused recording frames are flipped
        // in place.
        if (this.owner.paused) {
            if (this.owner.recording) {
                VideoTransform.rotate90Yv12(this.owner.encoderBuffer, data, this.owner.defaultWidth, this.owner.defaultHeight);
                System.arraycopy(this.owner.encoderBuffer, 0, data, 0, this.owner.encoderBuffer.length);
            }
            else {
                VideoTransform.rotate270Yv12(this.owner.encoderBuffer, data, this.owner.defaultWidth, this.owner.defaultHeight);
                System.arraycopy(this.owner.encoderBuffer, 0, data, 0, this.owner.encoderBuffer.length);
            }
        }
        else if (this.owner.recording) {
            VideoTransform.upsideDownYv12(data, this.owner.defaultWidth, this.owner.defaultHeight);
        }

        // Fills slot fillIndexB: luma to previewPoolA, the plane at width*height to previewPoolC
        // and the one at width*height*5/4 to previewPoolB, which YuvRenderer samples as V and U.
        if (this.owner.useAltPools) {
            System.arraycopy(data, 0, this.owner.previewPoolA[this.owner.fillIndexB], 0, this.owner.defaultHeight * this.owner.defaultWidth);
            System.arraycopy(data, this.owner.defaultHeight * this.owner.defaultWidth, this.owner.previewPoolC[this.owner.fillIndexB], 0, (this.owner.defaultHeight
                    * this.owner.defaultWidth) / 4);
            System.arraycopy(data, (this.owner.defaultHeight * this.owner.defaultWidth) + ((this.owner.defaultHeight * this.owner.defaultWidth) / 4),
                    this.owner.previewPoolB[this.owner.fillIndexB], 0, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
        }
        else {
            VideoSdk.convertYuvToRgb(this.owner.previewPool[this.owner.fillIndexB], data, this.owner.defaultWidth, this.owner.defaultHeight);
        }

        // fillIndexA names the finished slot and fillIndexB flips between 0 and 1, so the next
        // frame fills the other slot; YuvRenderer holds this lock while reading fillIndexA.
        this.owner.bufferLock.lock();
        this.owner.fillIndexA = this.owner.fillIndexB;
        this.owner.fillIndexB = (this.owner.fillIndexB + 1) % 2;
        this.owner.bufferLock.unlock();
        if (this.owner.ready) {
            this.owner.glView.requestRender();
        }
        else {
            this.owner.glViewSecondary.requestRender();
        }

        // The same plane swap as the encoding step, done after the preview copy so only the
        // encoder sees it.
        if (this.owner.focusEnabled) {
            System.arraycopy(data, this.owner.defaultHeight * this.owner.defaultWidth, this.owner.frameBuffer, 0, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
            System.arraycopy(data, (this.owner.defaultHeight * this.owner.defaultWidth) + ((this.owner.defaultHeight * this.owner.defaultWidth) / 4), data, this.owner.defaultHeight
                    * this.owner.defaultWidth, (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
            System.arraycopy(this.owner.frameBuffer, 0, data, (this.owner.defaultHeight * this.owner.defaultWidth) + ((this.owner.defaultHeight * this.owner.defaultWidth) / 4),
                    (this.owner.defaultHeight * this.owner.defaultWidth) / 4);
        }

        // When enabled the buffer is recycled unencoded; otherwise it is mirrored if a frame
        // callback is set, with dimensions swapped when paused, and encoded.
        if (this.owner.enabled) {
            VideoEngine.getCodec().recyleEncoderBuffer(data);
        }
        else {
            if (this.owner.frameCallbackSet) {
                if (this.owner.paused) {
                    VideoTransform.mirrorYv12(data, this.owner.defaultHeight, this.owner.defaultWidth);
                }
                else {
                    VideoTransform.mirrorYv12(data, this.owner.defaultWidth, this.owner.defaultHeight);
                }
            }

            // Only the frame that flips runningFlag from false stamps startTimeMs.
            if (!this.owner.runningFlag.getAndSet(true)) {
                this.owner.startTimeMs = SystemClock.uptimeMillis();
            }

            if (this.owner.noEncoderBuffer) {
                // Downscale the frame by two in each direction
                int width = this.owner.paused ? this.owner.defaultHeight : this.owner.defaultWidth;
                int height = this.owner.paused ? this.owner.defaultWidth : this.owner.defaultHeight;
                // Half-size destination plane offsets, then full-size source offsets: 76800,
                // 96000, 307200, 384000 for 640x480. Luma keeps every second pixel of every second
                // row; the half-size chroma keeps every second sample of every second chroma row,
                // reached by row%4 and col+=4, giving 19200 bytes per plane.
                int scaledFirstPlane = (width * height) / 4;
                int scaledSecondPlane = scaledFirstPlane * 5 / 4;
                int firstPlane = width * height;
                int secondPlane = firstPlane * 5 / 4;
                int row = 0;
                while (true) {
                    if (row >= height) {
                        break;
                    }

                    int col = 0;
                    while (true) {
                        if (col < width) {
                            this.owner.cachedBuffer[((row / 2) * width / 2) + (col / 2)] = data[(row * width) + col];
                            col += 2;
                            continue;
                        }

                        break;
                    }

                    if ((row % 4) == 0) {
                        col = 0;
                        while (true) {
                            if (col < width) {
                                this.owner.cachedBuffer[(((row / 4) * width) / 4) + scaledFirstPlane + (col / 4)] = data[(((row / 2) * width) / 2) + firstPlane + (col / 2)];
                                this.owner.cachedBuffer[(((row / 4) * width) / 4) + scaledSecondPlane + (col / 4)] = data[(((row / 2) * width) / 2) + secondPlane + (col / 2)];
                                col += 4;
                                continue;
                            }

                            break;
                        }
                    }

                    row += 2;
                }

                byte[] scaledFrame = this.owner.cachedBuffer;
                // Only cachedBuffer.length bytes at the front of data are encoded.
                System.arraycopy(this.owner.cachedBuffer, 0, data, 0, this.owner.cachedBuffer.length);
                VideoEngine.getCodec().encode(data, this.owner.cachedBuffer.length);
            }
            else {
                VideoEngine.getCodec().encode(data, this.owner.frameState);
            }
        }

        // The first frame through here sets a deadline 66 ms after it finishes; later ones advance
        // it through advanceFrameTimer, and frames arriving before it are dropped at the top.
        long finishedMs = SystemClock.uptimeMillis();
        if (this.owner.nextFrameTime == 0) {
            this.owner.nextFrameTime = finishedMs + 66;
        }
        else {
            VideoSdk.advanceFrameTimer(this.owner);
        }

        this.owner.addPreviewBuffer();
    }

    private int skippedFrames;
    /**
     * Package-visible so EncodeCallbackAdapter reaches the VideoSdk as owner.owner.
     */
    final VideoSdk owner;
    private boolean firstFrameChecked;
}

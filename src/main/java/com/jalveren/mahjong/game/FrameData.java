/*
 * Holds one frame's scale, id, x and y offsets and tag; each constructor fills a different subset
 * and zeroes the rest.
 */
package com.jalveren.mahjong.game;

final class FrameData {
    float scale;
    int frameId;
    int offsetX;
    int offsetY;
    int tag;

    public FrameData(float scale, int frameId) {
        this.scale = scale;
        this.frameId = frameId;
        this.offsetX = 0;
        this.offsetY = 0;
        this.tag = 0;
    }

    /**
     * Scale defaults to 1.0 and offsetX to 0.
     */
    public FrameData(int frameId, int offsetY, int tag) {
        this.scale = 1.0f;
        this.frameId = frameId;
        this.offsetX = 0;
        this.offsetY = offsetY;
        this.tag = tag;
    }

    /**
     * Argument order differs from the first constructor: offsets come first, then frameId, with
     * scale last.
     */
    public FrameData(int offsetX, int offsetY, int frameId, float scale) {
        this.scale = scale;
        this.frameId = frameId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.tag = 0;
    }
}

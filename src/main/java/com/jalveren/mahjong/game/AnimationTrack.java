/*
 * Collects the bitmaps of one animation. Each addItem call wraps its arguments in an
 * AnimationItem, appends it to items in call order and raises maxDelay to the largest delay passed
 * so far. The id and listener are stored as given.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class AnimationTrack {
    int frameCount = 0;
    int maxDelay = 0;
    List items = null;
    boolean loop = false;
    boolean reverse = false;
    int layoutWidth = 0;
    int id = 0;
    Callback listener = null;

    public AnimationTrack(int id, Callback listener) {
        this.frameCount = 0;
        this.maxDelay = 0;
        this.items = null;
        this.loop = false;
        this.reverse = false;
        this.layoutWidth = 427;
        this.items = new ArrayList();
        this.loop = false;
        this.reverse = false;
        this.layoutWidth = 427;
        this.id = id;
        this.listener = listener;
    }

    /**
     * The delay is stored as the item's frameIndex, and the mirror flag is stored as its centered
     * flag.
     */
    public final void addItem(int delayMs, Bitmap bitmap, int x, int y, float scale, int alpha, boolean mirror) {
        AnimationItem item = new AnimationItem(delayMs, bitmap, x, y, scale, alpha, mirror);
        this.items.add(item);
        // maxDelay only grows and starts at 0, so delays 40, 120 and 80 leave it at 120, and
        // negative delays never change it.
        if (delayMs > this.maxDelay) {
            this.maxDelay = delayMs;
        }

    }

    /**
     * One bitmap shown on one frame of the track.
     */
    public static final class AnimationItem {
        int frameIndex;
        Bitmap bitmap;
        int offsetX;
        int offsetY;
        float scale;
        int alpha;
        /**
         * Starts at 0; the constructor has no parameter for it.
         */
        int rotation = 0;
        boolean centered;

        AnimationItem(int frameIndex, Bitmap bitmap, int offsetX, int offsetY, float scale, int alpha, boolean centered) {
            this.frameIndex = frameIndex;
            this.bitmap = bitmap;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
            this.alpha = alpha;
            this.centered = centered;
        }
    }
}

/*
 * Plays a bitmap frame sequence once at a screen point, optionally with four signed numbers that
 * rise as the frames advance. Callers run start, then optionally setNumbers, then call tick and
 * draw on each loop. tick moves frameIndex on once more than 100 ms have passed and sets finished
 * after the last frame; after that, draw paints nothing. Frames and numbers share frameIndex, so
 * they stop together.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import com.jalveren.yqdmj.global.GameGlobals;

public final class DigitCounter {
    /**
     * Starts at 0, so the first tick steps at once; start does not reset it.
     */
    private long lastTickTime = 0L;
    private int frameIndex = 0;
    private int frameTotal = 0;
    private Bitmap[] frames = null;
    public boolean finished = false;
    public boolean started = false;
    private float x = 0.0F;
    private float y = 0.0F;
    public boolean hasNumbers = false;
    private float[] offsetsX = new float[4];
    private float[] offsetsY = new float[4];
    private int[] values = new int[4];

    public DigitCounter(Bitmap[] frames) {
        super();
        this.frameTotal = frames.length;
        this.frames = frames;
        this.lastTickTime = 0L;
        this.frameIndex = 0;
        this.hasNumbers = false;
    }

    /**
     * hasNumbers is left as it was, so numbers set before a restart are shown again.
     */
    public final void start(float x, float y) {
        this.frameIndex = 0;
        this.started = true;
        this.finished = false;
        this.x = x;
        this.y = y;
    }

    /**
     * The arrays are kept as given and read at slots 0 to 3 on every draw, so each needs four
     * entries.
     */
    public final void setNumbers(int[] values, float[] offsetsX, float[] offsetsY) {
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
        this.values = values;
        this.hasNumbers = true;
    }

    public final void draw(Canvas canvas, Paint paint) {
        if (this.started && !this.finished) {
            if (this.frames != null && this.frameIndex < this.frameTotal) {
                canvas.drawBitmap(this.frames[this.frameIndex], this.x, this.y, paint);
            }

            if (this.hasNumbers) {
                for (int slot = 0; slot < 4; ++slot) {
                    int number = this.values[slot];
                    float left = this.offsetsX[slot];
                    float top = this.offsetsY[slot];
                    int frame = this.frameIndex;
                    // decimal digits keyed by position, lowest first
                    Map digits = new HashMap();
                    // Zero builds a one-digit map but is skipped below, so a zero slot draws
                    // nothing.
                    if (number == 0) {
                        digits.put(0, 0);
                    } else {
                        int remaining = Math.abs(number);

                        // For example, -305 gives abs 305 and the map {0:5, 1:0, 2:3}.
                        for (int position = 0; remaining > 0; ++position) {
                            int digit = remaining % 10;
                            remaining /= 10;
                            digits.put(position, digit);
                        }
                    }

                    Bitmap[] digitImages;
                    float drawX;
                    if (number > 0) {
                        digitImages = GameBitmaps.plusDigits;
                        // The sign and digits move up 5 px per frame; at frame 3 they sit 15 px
                        // above top.
                        canvas.drawBitmap(GameBitmaps.plusSign, left, top - frame * 5, Scene.whiteAlphaPaint);
                        drawX = GameBitmaps.plusSign.getWidth() + left;
                    } else {
                        if (number >= 0) {
                            continue;
                        }

                        digitImages = GameBitmaps.minusDigits;
                        canvas.drawBitmap(GameBitmaps.minusSign, left, top - frame * 5, Scene.whiteAlphaPaint);
                        drawX = GameBitmaps.minusSign.getWidth() + left;
                    }

                    // Walking positions from 32 down draws the most significant digit first.
                    // Absent positions are skipped, and an int never has more than ten digits.
                    for (int position = 32; position >= 0; --position) {
                        Integer digit = (Integer) digits.get(position);
                        if (digit != null) {
                            canvas.drawBitmap(digitImages[digit.intValue()], drawX, top - frame * 5, Scene.whiteAlphaPaint);
                            drawX = digitImages[digit.intValue()].getWidth() + drawX;
                        }
                    }
                }

                return;
            }
        }

    }

    public final void tick() {
        if (this.started && !this.finished) {
            long now = System.currentTimeMillis();
            // A step needs strictly more than 100 ms since the last one, however often tick is
            // called.
            if (now - this.lastTickTime > 100L) {
                ++this.frameIndex;
                this.lastTickTime = now;
                GameGlobals.isRefreshNeeded = true;
                // With 5 frames, the fifth step brings frameIndex to 5 and sets finished, so frame
                // 4 is the last one drawn.
                if (this.frameIndex >= this.frameTotal) {
                    this.finished = true;
                }
            }

        }
    }
}

/*
 * Builds FrameAnimation sprites at one of four fixed logical positions. It uses two FrameData
 * lists that are built from TableLayout's curve arrays on first use and then shared through
 * TableLayout's static fields.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class SpriteFactory {
    int[] xOffsets = new int[4];
    int[] yOffsets;

    /**
     * The arguments come in x, y pairs for indexes 0 to 3.
     */
    public SpriteFactory(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        this.xOffsets[0] = x0;
        this.xOffsets[1] = x1;
        this.xOffsets[2] = x2;
        this.xOffsets[3] = x3;
        this.yOffsets = new int[4];
        this.yOffsets[0] = y0;
        this.yOffsets[1] = y1;
        this.yOffsets[2] = y2;
        this.yOffsets[3] = y3;
    }

    public final FrameAnimation createSprite(Bitmap bitmap, int index) {
        FrameAnimation sprite = null;
        if (bitmap != null && index <= 3 && index >= 0) {
            if (TableLayout.skView == null) {
                TableLayout.skView = new ArrayList<FrameData>();

                for (int curveIdx = 0; curveIdx < TableLayout.scaleCurve.length; ++curveIdx) {
                    // alphaCurve is read at scaleCurve's positions, so it must be at least as
                    // long; the same holds for fadeCurve against angleCurve.
                    FrameData frame = new FrameData(TableLayout.scaleCurve[curveIdx], TableLayout.alphaCurve[curveIdx]);
                    TableLayout.skView.add(frame);
                }
            }

            if (TableLayout.skTs == null) {
                TableLayout.skTs = new ArrayList<FrameData>();

                for (int curveIdx = 0; curveIdx < TableLayout.angleCurve.length; ++curveIdx) {
                    FrameData frame = new FrameData(TableLayout.angleCurve[curveIdx], TableLayout.fadeCurve[curveIdx]);
                    TableLayout.skTs.add(frame);
                }
            }

            // effectBitmap is the main image and uses skTs; the bitmap passed in is the overlay
            // and uses skView.
            sprite = new FrameAnimation(GameBitmaps.effectBitmap, TableLayout.skTs, bitmap, TableLayout.skView);
            sprite.setPosition(this.xOffsets[index], this.yOffsets[index]);
        }

        // Returns null when bitmap is null or index lies outside 0 to 3.
        return sprite;
    }
}

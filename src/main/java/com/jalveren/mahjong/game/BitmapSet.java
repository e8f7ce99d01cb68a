package com.jalveren.mahjong.game;

import android.graphics.Bitmap;

/**
 * Nine-piece frame plus an icon, centred at (427, 240), the middle of the 854x480 design;
 * maxHeight 854.
 */
public final class BitmapSet {
    Bitmap pieces[] = null;
    Bitmap icon = null;

    // centre of the design
    int centerX = 427;
    int centerY = 240;
    int maxHeight;

    public BitmapSet(Bitmap imageSet[], Bitmap image) {
        pieces = imageSet;
        maxHeight = 854;
        this.icon = image;
    }	
}

package com.jalveren.mahjong.game;

import android.graphics.Bitmap;

/**
 * Bitmap group with a fixed base size of 427x240 and maxHeight 854.
 */
public final class BitmapSet {
    Bitmap images[] = null;
    Bitmap image = null;

    // Bitmap width & height define
    int baseWidth = 427;
    int baseHeight = 240;
    int maxHeight;

    public BitmapSet(Bitmap imageSet[], Bitmap image) {
        images = imageSet;
        maxHeight = 854;
        this.image = image;
    }	
}

/*
 * Draws a row image centred horizontally on an 854-unit logical width. When a tile id is given, it
 * also draws that tile's face, plus an optional overlay, at an x offset from the row's left edge.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public final class HandTile {
    private int slotHeight = 50;
    Bitmap faceImage;
    Bitmap overlayImage;
    float startX;
    float y;
    float endX;
    float lineY;

    public HandTile(int baseY, int x, Bitmap faceImage, Bitmap overlayImage) {
        // An image 200 logical units wide gives startX = (854 - 200) / 2 = 327.
        this.startX = (854.0F - SceneAdapter.unscaleLength(faceImage.getWidth())) / 2.0F;
        this.y = baseY;
        this.endX = this.startX + x;
        // Shifts the face up by half the gap between 50 and the image height: a height of 40 gives
        // baseY - 5.
        this.lineY = baseY - (50.0F - SceneAdapter.unscaleLength(faceImage.getHeight())) / 2.0F;
        this.faceImage = faceImage;
        this.overlayImage = overlayImage;
    }

    public final void draw(Canvas canvas, byte tileId) {
        canvas.drawBitmap(this.faceImage, SceneAdapter.toScreenX(this.startX), SceneAdapter.toScreenY(this.y), Scene.whiteAlphaPaint);
        // Id 0 draws only the row image.
        if (tileId != 0) {
            // high part of the id selects the row, low nibble the 1-based column
            int faceIndex = tileId % 16 - 1;
            // For example, id 35 selects row 35 / 16 = 2 and index 35 % 16 - 1 = 2.
            int tileIndex = tileId / 16;
            canvas.drawBitmap(GameBitmaps.tileFaces[tileIndex][faceIndex], SceneAdapter.toScreenX(this.endX), SceneAdapter.toScreenY(this.lineY), Scene.whiteAlphaPaint);
            if (this.overlayImage != null) {
                // The overlay is stretched to 28 × 46 logical units whatever its own size.
                canvas.drawBitmap(
                    this.overlayImage,
                    null,
                    new RectF(
                        SceneAdapter.toScreenX(this.endX),
                        SceneAdapter.toScreenY(this.lineY),
                        SceneAdapter.toScreenX(this.endX) + SceneAdapter.scaleLength(28),
                        SceneAdapter.toScreenY(this.lineY) + SceneAdapter.scaleLength(46)),
                        Scene.whiteAlphaPaint);
            }
        }
    }
}

/*
 * Computes where one seat's tiles go on screen and draws them. Design coordinates pass through
 * SceneAdapter.scaleX and scaleY. South and North run along X, while East and West run along Y.
 * North and East count backwards from start + tileWidth, so the order is mirrored. drawTile places
 * three-tile groups with a fourth tile (posZ 3) over the middle slot, shifted by lastOffsetY.
 * drawTileAt uses getTileX and getTileY for a row with group spacing and an extra gap.
 * drawTileByIndex lays tiles in a grid of perRow columns. All settings are public fields set once
 * by the constructor.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Includes layout calculation and utility functions
 */
public final class SeatLayout {

    /** Draw tiles */
    public void drawTile(Canvas canvas, Bitmap tile, int posX, int posZ) {
        // East and West keep startX; only their Y moves below.
        int correctX = startX;
        switch (Position) {
            case Position_South:
                // Each group is three tiles plus tileGap wide. For example, with tileWidth 30,
                // posX 1 and posZ 2, x = startX + 93 + 60; posZ 3 reuses the middle slot (+30).
                correctX = startX + (posX * (3 * tileWidth + tileGap)) + ((posZ < 3) ? tileWidth * posZ : tileWidth);
                break;

            case Position_North:
                // Mirror of South: slot 0 sits at startX and later slots move left; posZ 3 again
                // lands on the middle slot.
                correctX = startX + tileWidth - (posX * (3 * tileWidth + tileGap)) - ((posZ < 3) ? tileWidth * (posZ + 1) : (tileWidth * 2));
                break;

            default:
                break;
        }
        float x = SceneAdapter.scaleX(correctX);

        int correctY = startY;
        switch (Position) {
            case Position_East:
                correctY = startY + tileWidth - (posX * (3 * tileWidth + tileGap)) - ((posZ < 3) ? tileWidth * (posZ + 1) : (tileWidth * 2));
                break;

            case Position_West:
                correctY = startY + (posX * (3 * tileWidth + tileGap)) + ((posZ < 3) ? tileWidth * posZ : tileWidth);
                break;

            default:
                break;
        }

        // The fourth tile is lifted on Y for every seat, including East and West, whose groups run
        // along Y.
        if (posZ == 3) {
            correctY += lastOffsetY;
        }
        float y = SceneAdapter.scaleY(correctY);

        canvas.drawBitmap(tile, x, y, Scene.whitePaint);
    }

    /** Draw table tiles */
    public void drawTileAt(Canvas canvas, Bitmap tile, int posX, int posZ, int index) {
        // Defaults to not selected and to adding the extra gap.
        drawTileAt(canvas, tile, posX, posZ, index, false, true);
    }

    /** Draw table tiles */
    public void drawTileAt(Canvas canvas, Bitmap tile, int posX, int posZ, int index, boolean isSelected) {
        drawTileAt(canvas, tile, posX, posZ, index, isSelected, true);
    }

    /** Draw table tiles */
    public void drawTileAt(Canvas canvas, Bitmap tile, int posX, int posZ, int index, boolean isSelected, boolean singType) {
        float x = getTileX(posX, posZ, index, singType);
        float y = getTileY(posX, posZ, index, singType);
        // A selected tile is nudged along X by highlightOffset whatever the seat.
        canvas.drawBitmap(tile, (isSelected ? (x + highlightOffset) : x), y, Scene.whitePaint);
    }

    /**
     * Tiles fill rows of perRow (12). For example, South index 14 is column 2 of row 1: x = baseX
     * + 2 * stepX, y = baseY - stepY, so South rows stack upward.
     */
    public void drawTileByIndex(Canvas canvas, Bitmap tile, int index) {
        float x;
        switch (Position) {
            case Position_South:
                x = SceneAdapter.scaleX(baseX + (index % perRow) * stepX);
                break;

            case Position_North:
                x = SceneAdapter.scaleX(baseX - (index % perRow) * stepX);
                break;

            case Position_East:
                x = SceneAdapter.scaleX(baseX - (index / perRow) * stepX);
                break;

            case Position_West:
                x = SceneAdapter.scaleX(baseX + (index / perRow) * stepX);
                break;

            // A seat outside the four positions draws at scaled 0,0.
            default:
                x = SceneAdapter.scaleX(0);
                break;
        }

        // Get Y
        float y;
        switch (Position) {
            case Position_South:
                y = SceneAdapter.scaleY(baseY - (index / perRow) * stepY);
                break;

            case Position_North:
                y = SceneAdapter.scaleY(baseY + (index / perRow) * stepY);
                break;

            case Position_East:
                y = SceneAdapter.scaleY(baseY - (index % perRow) * stepY);
                break;

            case Position_West:
                y = SceneAdapter.scaleY(baseY + (index % perRow) * stepY);
                break;

            default:
                y = SceneAdapter.scaleY(0);
                break;
        }

        canvas.drawBitmap(tile, x, y, Scene.whitePaint);
    }

    /**
     * count receives drawTileAt's posZ. Earlier groups add 3 * tileWidth * posX + tileGap * (posX
     * - 1) + groupGap; for example, posX 2, width 30 and groupGap 10 give 180 + 3 + 10 = 193, then
     * index * tileStep.
     */
    public float getTileX(int posX, int count, int index, boolean needExtra) {
        int correctX = startX;
        switch (Position) {

            case Position_South:
                correctX = startX + ((posX > 0 ? ((3 * tileWidth * posX) + tileGap * (posX - 1) + groupGap) : 0) + (index * tileStep));
                // The last tile gets extraGap only when count % 3 == 2; for example, count 14
                // moves index 13, while count 13 adds nothing.
                if (needExtra && index == count - 1 && (count % 3 == 2)) {
                    correctX += extraGap;
                }
                break;

            case Position_North:
                // Uses (index + 1) so that index 0 ends at startX, mirroring South; the extra gap
                // is subtracted.
                correctX = startX + tileWidth - ((posX > 0 ? ((3 * tileWidth * posX) + tileGap * (posX - 1) + groupGap) : 0) + ((index + 1) * tileStep));
                if (needExtra && index == count - 1 && (count % 3 == 2)) {
                    correctX -= extraGap;
                }
                break;

            // East and West keep startX, and only getTileY moves them.
            default:
                break;
        }

        return SceneAdapter.scaleX(correctX);
    }

    public float getTileY(int posX, int count, int index, boolean needExtra) {
        int correctY = startY;
        switch (Position) {
            case Position_East:
                // Same spacing as getTileX, mirrored along Y for East and applied directly for
                // West.
                correctY = startY + tileWidth - ((posX > 0 ? ((3 * tileWidth * posX) + tileGap * (posX - 1) + groupGap) : 0) + ((index + 1) * tileStep));
                if (needExtra && index == count - 1 && (count % 3 == 2)) {
                    correctY -= extraGap;
                }
                break;

            case Position_West:
                correctY = startY + ((posX > 0 ? ((3 * tileWidth * posX) + tileGap * (posX - 1) + groupGap) : 0) + (index * tileStep));
                if (needExtra && index == count - 1 && (count % 3 == 2)) {
                    correctY += extraGap;
                }
                break;

            default:
                break;
        }

        return SceneAdapter.scaleY(correctY);
    }

    /** Position type */
    public SeatPosition Position;

    public int startX, startY;

    public int tileWidth;
    public int tileStep;
    public int extraGap;
    public int tileGap;
    public int groupGap;
    public int highlightOffset;
    public int lastOffsetY;

    public int baseX;
    public int baseY;
    public int stepX;
    public int stepY;
    public int perRow;

    /**
     * lastTileOffset becomes lastOffsetY; tileGap and perRow are not parameters.
     */
    public SeatLayout(SeatPosition position, int startX, int startY, int tileWidth, int lastTileOffset, int groupGap, int tileStep, int extraGap, int highlightOffset, int baseX, int baseY, int stepX, int stepY) {
        this.Position = position;
        this.startX = startX;
        this.startY = startY;
        this.tileWidth = tileWidth;
        // Fixed at 3 design units between groups.
        this.tileGap = 3;
        this.lastOffsetY = lastTileOffset;
        this.groupGap = groupGap;
        this.tileStep = tileStep;
        this.extraGap = extraGap;
        this.highlightOffset = highlightOffset;

        this.baseX = baseX;
        this.baseY = baseY;
        this.stepX = stepX;
        this.stepY = stepY;
        // Fixed at 12 tiles per row for drawTileByIndex.
        this.perRow = 12;
    }
}

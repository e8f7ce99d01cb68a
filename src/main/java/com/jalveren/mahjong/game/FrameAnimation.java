/*
 * Draws one bitmap scaled, faded and offset by an entry from a FrameData list, around a logical
 * anchor set by setPosition. It can also hold an overlay bitmap with its own list; the caller
 * passes the image, list and index to drawFrame. setPosition restarts frameIndex and stepIndex,
 * and isDone checks both against the ends of their lists.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public final class FrameAnimation {
    int x;
    int y;
    Bitmap image = null;
    Bitmap overlay = null;
    List positions = null;
    List offsets = null;
    int frameIndex = 0;
    int stepIndex = 0;
    boolean started = false;
    int startX = 0;
    int startY = 0;

    public FrameAnimation(Bitmap image, List positions) {
        super();
        this.image = image;
        this.positions = positions;
    }

    public FrameAnimation(Bitmap image, List positions, Bitmap overlay, List offsets) {
        super();
        this.image = image;
        this.overlay = overlay;
        this.positions = positions;
        this.offsets = offsets;
    }

    public final void setPosition(int posX, int posY) {
        this.x = posX;
        this.y = posY;
        this.frameIndex = 0;
        this.stepIndex = 0;
        this.started = true;
    }

    /**
     * index must be within frames; a null image or a null list draws nothing.
     */
    public final void drawFrame(Canvas canvas, Bitmap image, List frames, int index) {
        if (image != null && frames != null) {
            FrameData frame = (FrameData) frames.get(index);
            if (frame != null) {
                Paint paint = new Paint();
                // frameId serves as the paint's alpha.
                paint.setAlpha(frame.frameId);

                // The rectangle is centred on the scaled anchor plus offset and sized by the
                // bitmap's pixel size times scale: width 100 at scale 1.5 spans 75 px on each
                // side.
                float left = SceneAdapter.scaleX(this.x + frame.offsetX)
                        - image.getWidth() * frame.scale / 2.0F;
                float top = SceneAdapter.scaleY(this.y + frame.offsetY)
                        - image.getHeight() * frame.scale / 2.0F;
                float right = SceneAdapter.scaleX(this.x + frame.offsetX)
                        + image.getWidth() * frame.scale / 2.0F;
                float centerY = SceneAdapter.scaleY(this.y + frame.offsetY);
                float imageHeight = image.getHeight();
                float bottom = frame.scale * imageHeight / 2.0F + centerY;

                canvas.drawBitmap(image, null,
                        new RectF(left, top, right, bottom), paint);
            }
        }

        return;
    }

    private static boolean isLast(List list, int index) {
        // A null list counts as finished. For a 5-entry list the index must reach 4, and an empty
        // list is done at once.
        return list == null || index >= list.size() - 1;
    }

    public final boolean isDone() {
        return isLast(this.positions, this.frameIndex)
                && isLast(this.offsets, this.stepIndex);
    }
}

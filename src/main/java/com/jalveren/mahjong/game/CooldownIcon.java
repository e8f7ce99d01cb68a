/*
 * Draws a round button at logical (x, y) and its icon at logical (imageX, imageY), converting both
 * to screen pixels through SceneAdapter on every draw. drawState paints the normal or active
 * background and drawImage paints the icon. drawCooldown shades the outer ring and lays a
 * translucent pie over the centre to show progress. The methods share no state, so the caller sets
 * the layering by the order it calls them.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public final class CooldownIcon {
	int x;
	int y;
	int width;
	int height;
	int imageX;
	int imageY;

	public CooldownIcon(int x, int y, int width, int height, int imageX,
			int imageY) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.imageX = imageX;
		this.imageY = imageY;
	}

	public final void drawState(Canvas canvas, boolean active) {
		if (active) {
			canvas.drawBitmap(GameBitmaps.buttonActive, SceneAdapter.scaleX(this.x), SceneAdapter.scaleY(this.y),
					Scene.whiteAlphaPaint);
		} else {
			canvas.drawBitmap(GameBitmaps.buttonNormal, SceneAdapter.scaleX(this.x), SceneAdapter.scaleY(this.y),
					Scene.whiteAlphaPaint);
		}
	}

	public final void drawImage(Canvas canvas, Bitmap image) {
		canvas.drawBitmap(image, SceneAdapter.scaleX(this.imageX), SceneAdapter.scaleY(this.imageY),
				Scene.whiteAlphaPaint);
	}

	public final void drawCooldown(Canvas canvas, float progress) {
		// A progress of exactly 0 draws nothing.
		if (progress != 0.0F) {
			float centerX = SceneAdapter.scaleX(this.x)
					+ GameBitmaps.buttonNormal.getWidth() / 2;
			float top = SceneAdapter.scaleY(this.y);
			float centerY = GameBitmaps.buttonNormal.getHeight() / 2 + top;
			float holeRadius = GameBitmaps.buttonNormal.getWidth() * 0.4F;
			float arcRadius = GameBitmaps.buttonNormal.getWidth() * 0.33F;
			Paint paint = new Paint();
			paint.setARGB(64, 0, 0, 0);
			// save and restore keep both clips local, so later drawing on this canvas is not
			// clipped.
			canvas.save();
			canvas.clipRect(new RectF(SceneAdapter.scaleX(this.x), SceneAdapter.scaleY(this.y), SceneAdapter
					.scaleX(this.x) + GameBitmaps.buttonNormal.getWidth(), SceneAdapter
					.scaleY(this.y) + GameBitmaps.buttonNormal.getHeight()));
			// cut a round hole so the cooldown image only covers the ring
			Path path = new Path();
			path.addCircle(centerX, centerY, holeRadius, Path.Direction.CCW);
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawBitmap(GameBitmaps.buttonCooldown, SceneAdapter.scaleX(this.x), SceneAdapter.scaleY(this.y),
					Scene.whiteAlphaPaint);
			canvas.restore();
			RectF arcBounds = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
			// The arc radius of 0.33 lies inside the 0.4 hole, so the pie falls in the unclipped
			// centre. It starts at progress × 360 degrees and sweeps the rest: progress 0.25
			// starts at 90 and sweeps 270. useCenter true makes it a filled wedge.
			canvas.drawArc(arcBounds, (int) (progress * 360.0), (int) ((1.0 - progress) * 360.0), true, paint);
		}
	}
}

/*
 * Holds a panel's three bitmaps, its origin, a text y, an anchor flag and a centred 20-unit text
 * paint; nothing here draws the panel.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class ResultPanel {
	Bitmap leftImage;
	Bitmap middleImage;
	Bitmap rightImage;
	int originX;
	int originY;
	int textY;
	Paint textPaint = null;
	boolean anchorLeft = true;

	/**
	 * Fixed position (834, 138), text at y 151, anchored at its right edge.
	 */
	public ResultPanel(Bitmap images[]) {
		init(images, 834, 138, 151, false);
	}

	/**
	 * maxWidth is stored as textY, and anchorLeft is set to true.
	 */
	public ResultPanel(Bitmap images[], int x, int y, int maxWidth) {
		init(images, x, y, maxWidth, true);
	}

	private void init(Bitmap images[], int x, int y, int maxWidth,
			boolean animated) {

		// images needs at least three entries.
		this.leftImage = images[0];
		this.middleImage = images[1];
		this.rightImage = images[2];
		this.originX = x;
		this.originY = y;
		this.textY = maxWidth;
		this.anchorLeft = animated;
		this.textPaint = new Paint();
		this.textPaint.setStrokeWidth(10F);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		// The text size is scaled to screen pixels, while the origin and textY are kept as passed.
		this.textPaint.setTextSize(SceneAdapter.scaleLength(20));

		return;
	}
}

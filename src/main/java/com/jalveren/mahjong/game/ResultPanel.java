package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class ResultPanel {
	Bitmap leftImage;
	Bitmap middleImage;
	Bitmap rightImage;
	int originX;
	int originY;
	int maxWidth;
	Paint paint = null;
	boolean animated = true;

	/**
	 * Fixed position (834, 138), width 151, not animated.
	 */
	public ResultPanel(Bitmap images[]) {
		init(images, 834, 138, 151, false);
	}

	public ResultPanel(Bitmap images[], int x, int y, int maxWidth) {
		init(images, x, y, maxWidth, true);
	}

	/**
	 * images needs at least three entries: left, middle and right.
	 */
	private void init(Bitmap images[], int x, int y, int maxWidth,
			boolean animated) {

		this.leftImage = images[0];
		this.middleImage = images[1];
		this.rightImage = images[2];
		this.originX = x;
		this.originY = y;
		this.maxWidth = maxWidth;
		this.animated = animated;
		this.paint = new Paint();
		this.paint.setStrokeWidth(10F);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(SceneAdapter.scaleLength(20));

		return;
	}
}

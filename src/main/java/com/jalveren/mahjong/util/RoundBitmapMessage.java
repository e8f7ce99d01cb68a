/*
 * An ImageView drawn with rounded corners. draw renders the normal image into an offscreen bitmap,
 * erases the four corner regions with a DST_OUT paint, then copies the result to the screen.
 * Corner width and height come from styled attributes, or else default to 12 scaled by screen
 * density.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalveren.mahjong.AttrIds;

public class RoundBitmapMessage extends ImageView {
	private Paint cornerPaint;
	/**
	 * Horizontal and vertical corner radii in pixels, kept separate so corners may be elliptical.
	 */
	private int cornerWidth = 12;
	private int cornerHeight = 12;
	private Paint bitmapPaint;

	public RoundBitmapMessage(Context context) {
		super(context);
		initPaints(context, null);
	}

	public RoundBitmapMessage(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		initPaints(context, attrs);
	}

	public RoundBitmapMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context, attrs);
	}

	private void initPaints(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					AttrIds.ids);
			// Indexes 0 and 1 follow the order of AttrIds.ids. A missing attribute keeps the
			// unscaled default of 12 pixels, while the code-only constructor scales it: a density
			// of 1.5 gives 18.
			cornerWidth = typedArray.getDimensionPixelSize(0, cornerWidth);
			cornerHeight = typedArray.getDimensionPixelSize(1, cornerHeight);
			typedArray.recycle();
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			cornerWidth *= density;
			cornerHeight *= density;
		}

		cornerPaint = new Paint();
		cornerPaint.setColor(0xffffffff);
		cornerPaint.setAntiAlias(true);
		// DST_OUT clears destination pixels wherever this paint draws, so the white colour itself
		// never shows; only its opacity matters.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	@Override
	public void draw(Canvas canvas) {
		// Bitmap.createBitmap rejects a zero width or height, so nothing is drawn until layout
		// gives the view a size.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas content = new Canvas(bitmap);
		super.draw(content);

		// Each path runs from one edge to the corner, on to the other edge, and back along a
		// quarter arc of the radius-sized ellipse, enclosing only the area outside the curve.
		Path calipseTL = new Path();
		calipseTL.moveTo(0, cornerHeight);
		calipseTL.lineTo(0, 0);
		calipseTL.lineTo(cornerWidth, 0);
		calipseTL.arcTo(new RectF(0, 0, 2 * cornerWidth, 2 * cornerHeight),
				-90f, -90f);
		calipseTL.close();
		content.drawPath(calipseTL, cornerPaint);

		Path calipseTR = new Path();
		calipseTR.moveTo(getWidth(), cornerHeight);
		calipseTR.lineTo(getWidth(), 0);
		calipseTR.lineTo(getWidth() - cornerWidth, 0);
		calipseTR.arcTo(new RectF(getWidth() - 2 * cornerWidth, 0, getWidth(),
				cornerHeight * 2), -90f, 90f);
		calipseTR.close();
		content.drawPath(calipseTR, cornerPaint);

		Path calipseBL = new Path();
		calipseBL.moveTo(0, getHeight() - cornerHeight);
		calipseBL.lineTo(0, getHeight());
		calipseBL.lineTo(cornerWidth, getHeight());
		calipseBL.arcTo(new RectF(0, getHeight() - cornerHeight * 2,
				cornerWidth * 2, getHeight()), 90f, 90f);
		calipseBL.close();
		content.drawPath(calipseBL, cornerPaint);

		Path calipseBR = new Path();
		calipseBR.moveTo(getWidth() - cornerWidth, getHeight());
		calipseBR.lineTo(getWidth(), getHeight());
		calipseBR.lineTo(getWidth(), getHeight() - cornerHeight);
		calipseBR.arcTo(new RectF(getWidth() - cornerWidth * 2, getHeight()
				- cornerHeight * 2, getWidth(), getHeight()), 0f, 90f);
		calipseBR.close();
		content.drawPath(calipseBR, cornerPaint);

		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		bitmap.recycle();
	}
}

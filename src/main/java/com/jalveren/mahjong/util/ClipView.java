/*
 * Draws a crop overlay: a translucent black mask over the whole view except a centered square
 * whose side is half the view height, plus a 2-pixel white outline around that square.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Paint paint = new Paint();
		paint.setColor(0xAA000000);

		Paint line = new Paint();
		line.setColor(0xFFFFFFFF);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(2);
		line.setAntiAlias(true);

		// The four rectangles tile everything outside the square; for example, an 800x600 view
		// gives a square from x 250 to 550 and from y 150 to 450.
		canvas.drawRect(0, 0, viewWidth, viewHeight / 4, paint);
		canvas.drawRect(0, viewHeight / 4, (viewWidth - viewHeight / 2) / 2, 3 * viewHeight / 4, paint);
		canvas.drawRect((viewHeight / 2 + viewWidth) / 2, viewHeight / 4, viewWidth, 3 * viewHeight / 4, paint);
		canvas.drawRect(0, 3 * viewHeight / 4, viewWidth, viewHeight, paint);

		canvas.drawRect((viewWidth - viewHeight / 2) / 2, viewHeight / 4, (viewHeight / 2 + viewWidth) / 2, 3 * viewHeight / 4,
				line);
	}

}

/*
 * An ImageView with rounded corners. It renders itself into an off-screen bitmap, erases the four
 * corner regions, then copies that bitmap to the real canvas. The radii come from layout
 * attributes in pixels, or from the default 8 scaled by screen density when the view is built in
 * code.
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

public class RoundBitmapMessageSmall extends ImageView {
	private int cornerRadiusX = 8;
	private int cornerRadiusY = 8;
	private Paint cornerPaint;
	private Paint bitmapPaint;

	public RoundBitmapMessageSmall(Context context) {
		super(context);
		initAttrs(context, null);
	}

	public RoundBitmapMessageSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public RoundBitmapMessageSmall(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs,
					com.jalveren.mahjong.AttrIds.ids);
			// Indexes 0 and 1 are positions in AttrIds.ids. A missing attribute keeps
			// the raw 8 px default, which is not density-scaled here.
			cornerRadiusX = attributes.getDimensionPixelSize(0, cornerRadiusX);
			cornerRadiusY = attributes.getDimensionPixelSize(1, cornerRadiusY);
			attributes.recycle();
		} else {
			// When built in code, the 8 is in dp. At density 2.0, each radius becomes 16 px.
			float density = context.getResources().getDisplayMetrics().density;
			cornerRadiusX = (int) (cornerRadiusX * density);
			cornerRadiusY = (int) (density * cornerRadiusY);
		}
		// 画笔
		cornerPaint = new Paint();
		cornerPaint.setColor(0xffffffff);
		cornerPaint.setAntiAlias(true);
		// DST_OUT erases destination pixels wherever this opaque paint draws, so the corner paths
		// become transparent.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);

	}

	@Override
	public void draw(Canvas canvas) {
		// 新建临时画布并将drawable画到该画布上
		if (this.getWidth() <= 0 || this.getHeight() <= 0) {
			return;
		}
		// ARGB_8888 keeps an alpha channel, which the erased corners need to stay transparent. A
		// new bitmap is created on every draw and recycled at the end.
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas temp = new Canvas(bitmap);
		super.draw(temp);
		// 左上圆角
		Path pLT = new Path();
		pLT.moveTo(0, cornerRadiusY);
		pLT.lineTo(0, 0);
		pLT.lineTo(cornerRadiusX, 0);
		// Starting at -90 (the oval's top) and sweeping -90 runs counterclockwise to the oval's
		// leftmost point, closing the corner shape.
		pLT.arcTo(
				new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2),
				-90, -90);
		pLT.close();
		temp.drawPath(pLT, cornerPaint);
		// 右上圆角
		Path pRT = new Path();
		pRT.moveTo(this.getWidth(), cornerRadiusY);
		pRT.lineTo(this.getWidth(), 0);
		pRT.lineTo(this.getWidth() - cornerRadiusX, 0);
		pRT.arcTo(new RectF(this.getWidth() - cornerRadiusX * 2, 0,
				this.getWidth(), cornerRadiusY * 2 + 0), -90, 90);
		pRT.close();
		temp.drawPath(pRT, cornerPaint);
		// 左下圆角
		Path pLB = new Path();
		pLB.moveTo(0, this.getHeight() - cornerRadiusY);
		pLB.lineTo(0, this.getHeight());
		pLB.lineTo(cornerRadiusX, this.getHeight());
		pLB.arcTo(new RectF(0, this.getHeight() - cornerRadiusY * 2, cornerRadiusX *2+0, this.getHeight()),90, 90);
		pLB.close();
		temp.drawPath(pLB, cornerPaint);
		// 右下圆角
		Path pRB = new Path();
		pRB.moveTo(this.getWidth() - cornerRadiusX, this.getHeight());
		pRB.lineTo(this.getWidth(), this.getHeight());
		pRB.lineTo(this.getWidth(), this.getHeight() - cornerRadiusY);
		pRB.arcTo(new RectF(this.getWidth() - cornerRadiusX * 2,
				this.getHeight() - cornerRadiusY * 2, this.getWidth(), this.getHeight()), 0, 90);
		pRB.close();
		temp.drawPath(pRB, cornerPaint);
		// 将临时画布画到屏幕上
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		// The bitmap is only needed for this one draw, so its pixel memory is released right away.
		bitmap.recycle();
	}

}

/*
 * A two-state switch drawn from four bitmaps: a background and a thumb for each state. The
 * background also sets the view's measured size. Touches only decide the final state on release,
 * and each event triggers a redraw.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlipSwitchView extends View{
	private boolean isOn = false;
	private boolean isAnimating = false;
	private Bitmap onThumb, offThumb;
	private Bitmap onBackground, offBackground;
	private Rect onRect, offRect;
	private float downX, lastX;
	private Matrix matrix = new Matrix();
	
	
	public SlipSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float left;
		// The thumb sits at the far right when on and at 0 when off. With a 100 px background and
		// a 40 px thumb, "on" gives left = 60.
		if (!isAnimating) {
			if (isOn) 
				left = onBackground.getWidth() - onThumb.getWidth();
			else 
				left = 0;
		} else {
			left = 0;
		}
		// This clamps left to the range from 0 to the background width minus the thumb width.
		if (left < 0)
			left = 0;
		else if(left > onBackground.getWidth() - onThumb.getWidth())
			left =  onBackground.getWidth() - onThumb.getWidth();
		if (isOn) {
			canvas.drawBitmap(onBackground, matrix, null);
			canvas.drawBitmap(onThumb, left, 0, null);
		} else {
			canvas.drawBitmap(offBackground, matrix, null);
			canvas.drawBitmap(offThumb, left, 0, null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: { // 按下
			
			// 判断当前按住的位置是否在图片上, 如果是, 才继续向下执行
			if (event.getX() > onBackground.getWidth()
					|| event.getY() > onBackground.getHeight())
				return false;
			
			downX = event.getX();
			lastX = downX;
			isAnimating = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			lastX = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: { // 抬起
			
			isAnimating = false;
			// Release position alone sets the state, using integer half-width. For a 101 px
			// background, x = 50 turns the switch on and x = 49.9 turns it off.
			if (event.getX() >= (onBackground.getWidth()/2)) {
				isOn = true;
				System.out.println("isSwitch = true");
				
			} else {
				isOn = false;
				System.out.println("isSwitch = false");
			}
			break;
		}
		default:
			break;
		}
		
		invalidate();// 重新绘制View
		
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always measured at the background bitmap's own size, ignoring the parent's
		// measure specs.
		setMeasuredDimension(onBackground.getWidth(), onBackground.getHeight());
	}

}

/*
 * Lets the player drag the picked picture under a fixed square frame and then crop it. onTouch
 * moves the image by each finger delta through one shared Matrix. On OK, clip draws the image view
 * into an off-screen bitmap and cuts out the centred square, which is scaled to the large and
 * small head bitmaps and given a new name. Both buttons clear clipBitmap and finish.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

/**
 * 裁剪头像：显示ChangeHead选好的图片（clipBitmap），拖动选取ClipView中间的方框（边长为高度的一半），
 * 确定后得到pickedHeadBitmap（400×400）、largeHead（同）、smallHead（100×100）与headImageName，
 * 由MyselfEdit显示并上传。
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private FrameLayout frame = null;
	private ImageView image = null;
	private final Matrix matrix = new Matrix();
	private float lastX = 0;
	private float lastY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_picture);
		frame = (FrameLayout) findViewById(R.id.clip_picture_frame);
		image = (ImageView) findViewById(R.id.clip_picture_image);
		((Button) findViewById(R.id.clip_picture_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.clip_picture_cancel)).setOnClickListener(this);
		// With nothing to crop, the screen closes at once; the buttons are already wired, but the
		// image gets no bitmap or touch handling.
		if (ApplicationContext.clipBitmap == null) {
			finish();
			return;
		}
		image.setImageBitmap(ApplicationContext.clipBitmap);
		image.setImageMatrix(matrix);
		image.setOnTouchListener(this);
	}

	// 单指拖动图片
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Shifts the picture by the distance since the last event; for example, a finger
			// moving from x=100 to x=130 moves the image 30 px to the right.
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			image.setImageMatrix(matrix);
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true also consumes ACTION_DOWN, which is what keeps ACTION_MOVE events coming
		// to this view.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clip_picture_ok) {
			Bitmap clip = clip();
			if (clip != null) {
				ApplicationContext.pickedHeadBitmap = Bitmap.createScaledBitmap(clip, 400, 400, true);
				ApplicationContext.largeHead = ApplicationContext.pickedHeadBitmap;
				ApplicationContext.smallHead = Bitmap.createScaledBitmap(clip, 100, 100, true);
				// The name is userId followed by the current time in milliseconds as text; for
				// example, userId 42 at time 123456 gives "42123456".
				ApplicationContext.headImageName = ApplicationContext.userId + "" + System.currentTimeMillis();
			}
		}
		// clipBitmap is cleared on both OK and cancel, so this screen has nothing to show until a
		// new picture is picked.
		ApplicationContext.clipBitmap = null;
		finish();
	}

	// 取ClipView中间方框内的画面
	private Bitmap clip() {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Before layout the frame size is 0, so clip returns null and OK leaves the existing head
		// images unchanged.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// RGB_565 uses 16 bits per pixel and has no alpha channel, so transparent areas come out
		// opaque.
		Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		image.draw(new android.graphics.Canvas(screen));
		// For a 480×800 frame, side = min(400, 480) = 400, so the crop starts at (40, 200).
		int side = Math.min(height / 2, width);
		Bitmap clip = Bitmap.createBitmap(screen, (width - side) / 2, (height - side) / 2, side, side);
		// createBitmap can return the source bitmap itself when the region covers all of it, so
		// screen is recycled only when it is a separate object.
		if (clip != screen) {
			screen.recycle();
		}
		return clip;
	}
}

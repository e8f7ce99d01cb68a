/*
 * A full-screen picker that gets a new head picture from the camera or the gallery and passes the
 * decoded image on to ClipPictureActivity. onCreate gives the frame and each of the three buttons
 * its own ChangeHeadClickListener bound to this activity. onActivityResult chooses its source by
 * request code: gallery images are read through the content resolver, camera images from the path
 * in ApplicationContext.cameraPhotoUri. A half-size RGB_565 bitmap is stored in
 * ApplicationContext.clipBitmap, and the clip screen starts only when decoding succeeded. A touch
 * or Back closes the picker.
 */
package com.jalveren.yqdmj.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.yqdmj.ui.ClipPictureActivity;
import com.jalveren.mahjong.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeHead extends BaseActivity{

	/**
	 * Request codes that onActivityResult compares to tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CODE_CAMERA = 19;
	private static final int REQUEST_CODE_PHOTO = 18;

	static String sdcardUriPrefix = "file:///sdcard/";
	
	private RelativeLayout frameLayout = null;
	private ImageButton cameraButton = null;
	private ImageButton photoButton = null;
	private ImageButton cancelButton = null;

	private Uri tempPhotoUri = Uri.parse(sdcardUriPrefix + "temp.jpg");
	/**
	 * Its path is deleted once a camera image has been handed to the clip screen; this class reads
	 * it but does not set it.
	 */
	Uri pendingPhotoUri = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_head);
		// Stretches the window to the full screen size after the layout is set.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		frameLayout = (RelativeLayout)findViewById(R.id.change_head_frame);
		cameraButton = (ImageButton)findViewById(R.id.change_head_camera);
		photoButton = (ImageButton)findViewById(R.id.change_head_photo);
		cancelButton = (ImageButton)findViewById(R.id.change_head_cancel);

		frameLayout.setOnClickListener(new ChangeHeadClickListener(ChangeHead.this));
		cameraButton.setOnClickListener(new ChangeHeadClickListener(ChangeHead.this));
		photoButton.setOnClickListener(new ChangeHeadClickListener(ChangeHead.this));
		cancelButton.setOnClickListener(new ChangeHeadClickListener(ChangeHead.this));
		
	}
	
	/**
	 * Any touch that no child view consumes closes the picker; returning true marks the event as
	 * handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ChangeHead.this.finish();
		return true;
	}

	/** Builds a timestamped jpg Uri on the sd card. */
	static Uri createPhotoUri() {
		// Names the file after the current time to the second, so two calls within the same second
		// give the same Uri.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), format.format(date) + ".jpg"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result closes the screen without touching clipBitmap.
		if (resultCode != Activity.RESULT_OK) {
			finish();
			return;
		}
	
		Bitmap tempBitmap = null;
		switch (requestCode) {
		case REQUEST_CODE_PHOTO:
			Uri uri = data.getData();
			ContentResolver resolver = getContentResolver();
			try {
				// openInputStream throws FileNotFoundException for a missing item; the catch below
				// swallows it and the screen still finishes.
				InputStream inputStream = resolver.openInputStream(uri);
				tempBitmap = decodeFromStream(inputStream);
				// The stream is closed before the result is checked, so it is released on both the
				// success and the null path.
				closeQuietly(inputStream);
				// The shared field is assigned even when decoding returned null, so no earlier
				// image remains there for the clip screen.
				ApplicationContext.clipBitmap = tempBitmap;
				if (tempBitmap == null) {
					break;
				}
				// Only the local reference is dropped; the bitmap stays reachable through
				// ApplicationContext.clipBitmap for ClipPictureActivity.
				tempBitmap = null;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ClipPictureActivity.class);
				startActivity(intent);
			} catch (FileNotFoundException e) {

			}
			finish();
			break;
			
		case REQUEST_CODE_CAMERA:
			try{
				if(ApplicationContext.cameraPhotoUri != null){
					// getPath works here only for a file Uri; decodeFromPath returns null if
					// nothing can be decoded at that path.
					tempBitmap = decodeFromPath(ApplicationContext.cameraPhotoUri.getPath());
					ApplicationContext.clipBitmap = tempBitmap;
					if (tempBitmap == null) {
						break;
					}
					tempBitmap = null;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),ClipPictureActivity.class);
					startActivity(intent);
					FileUtil.deleteDirectory(pendingPhotoUri.getPath());
				}
				
			}catch(Exception ex){
				
			}
			finish();
			break;
		}
	}

	/**
	 * Decodes with the same options as decodeFromPath and turns any exception into a null result.
	 */
	private static Bitmap decodeFromStream(InputStream inputStream) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// A sample size of 2 halves both sides: a 2000x1500 photo decodes to 1000x750, and at
			// 2 bytes per RGB_565 pixel that takes 1,500,000 bytes instead of 12,000,000 at full
			// size in ARGB_8888.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (Exception e) {
			
		}
		return bitmap;
	}
	
	/**
	 * Closes the stream, ignoring a null stream or a close failure.
	 */
	private static void closeQuietly(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Reads straight from a file path; BitmapFactory returns null for a missing or undecodable
	 * file, and thrown exceptions also yield null.
	 */
	private static Bitmap decodeFromPath(String path) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			
		}
		return bitmap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the picker but still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ChangeHead.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

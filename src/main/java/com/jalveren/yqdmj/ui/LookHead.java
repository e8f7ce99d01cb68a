/*
 * Shows a friend's head picture full screen. onCreate reads the "FaceId" extra. The value
 * "default" shows the bundled default bitmap; any other value asks the shared ImageLoader for the
 * picture and its "large" variant and shows a loading dialog. onImageLoaded tells the two replies
 * apart by URL and posts each bitmap to handler under smallHeadWhat or largeHeadWhat. Back or any
 * touch that reaches the activity closes it.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.LoadingDialog;

/**
 * 显示头像的页面
 */
public class LookHead extends BaseActivity implements ImageListener {
	ImageView headView = null;
	private ImageLoader imageLoader = null;
	private String faceId;
	private boolean showLoading = true;
	/**
	 * Message codes that onImageLoaded uses to tell the handler which size arrived.
	 */
	int smallHeadWhat = 69909;
	int largeHeadWhat = 69910;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_head);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance(this).addListener(this);
		// 初始化申明
		headView = (ImageView) findViewById(R.id.object_head);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		faceId = getIntent().getStringExtra("FaceId");
		// The intent must carry "FaceId", since equals is called on it directly.
		if (faceId.equals("default")) {
			headView.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			imageLoader.loadImage(faceId, true);
			if (!TextUtils.isEmpty(faceId)) {
				if (faceId.equals("default")) {
					imageLoader.loadImage(faceId, true);
				} else {
					imageLoader
							.loadImage(faceId + "large", true);// 请求手机显示大图.
				}
			} else {
				headView.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
			}
			// 显示进度条
			loadingDialog = new LoadingDialog(LookHead.this);
			// Touching outside the dialog does not close it.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}

	}

	/**
	 * Created during construction on the main thread, so loaded bitmaps reach the views on that
	 * thread.
	 */
	Handler handler = new LookHeadHandler(this);
	LoadingDialog loadingDialog = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shown bitmap and removes the listener added in onCreate, so the loader no
		// longer calls back into this finished activity.
		headView.setImageBitmap(null);
		ImageLoader.getInstance(this).removeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean invokeSuper = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			invokeSuper = false;
			break;
		}
		if (invokeSuper) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not handled by a child closes the screen.
		this.finish();
		return super.onTouchEvent(event);
	}

	@Override
	public final void onImageLoaded(final String strUrl, Bitmap bmp) {
		// The two checks are independent, and each reply is matched to its own message code.
		if (strUrl.equals(faceId + "large")) {
			Message message = new Message();
			message.what = largeHeadWhat;
			message.obj = bmp;
			handler.sendMessage(message);
		}
		if (strUrl.equals(faceId)) {
			Message message = new Message();
			message.what = smallHeadWhat;
			message.obj = bmp;
			handler.sendMessage(message);

		}
	}
}

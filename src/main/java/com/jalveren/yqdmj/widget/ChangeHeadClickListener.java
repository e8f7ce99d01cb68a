/*
 * Routes taps on the head-change screen to a gallery pick, a camera capture, or cancel, which
 * finishes the ChangeHead screen. Both picks use startActivityForResult with request code 18 for
 * the gallery and 19 for the camera, so ChangeHead's onActivityResult can tell them apart.
 */
package com.jalveren.yqdmj.widget;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

/**
 * 更换头像界面的, 控件的点击事件监听器.
 */
public final class ChangeHeadClickListener implements View.OnClickListener {
	final ChangeHead head;

	public ChangeHeadClickListener(ChangeHead head) {
		this.head = head;
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.change_head_photo: {
			final Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			head.startActivityForResult(intent, 18);
			break;
		}

		case R.id.change_head_camera: {
			// With EXTRA_OUTPUT the camera writes straight to this URI, so the URI is saved on the
			// screen and in ApplicationContext before launching, to locate the photo afterwards.
			head.pendingPhotoUri = ChangeHead.createPhotoUri();
			ApplicationContext.cameraPhotoUri = head.pendingPhotoUri;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, head.pendingPhotoUri);
			head.startActivityForResult(intent, 19);
			break;
		}

		case R.id.change_head_cancel:
			head.finish();
			break;
		}
	}
}

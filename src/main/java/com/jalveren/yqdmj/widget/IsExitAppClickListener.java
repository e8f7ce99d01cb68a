package com.jalveren.yqdmj.widget;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

// 退出确认对话框的按钮监听类
final class IsExitAppClickListener implements View.OnClickListener {
	final IsExitApp dialog;

	IsExitAppClickListener(IsExitApp dialog) {
		this.dialog = dialog;
	}

	/**
	 * Confirm sets playTvOff, so the lobby plays its TV-off exit when it resumes; both buttons close the dialog.
	 */
	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.dialog_confirm) {
			ApplicationContext.playTvOff = true;
		}
		dialog.finish();
	}
}

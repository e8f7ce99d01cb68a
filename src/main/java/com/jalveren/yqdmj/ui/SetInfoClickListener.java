/*
 * Handles clicks on the info screen; only the back button acts, closing the screen.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

public final class SetInfoClickListener implements View.OnClickListener {

	final SetInfo info;

	public SetInfoClickListener(SetInfo info) {
		this.info = info;
	}

	@Override
	public final void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.btn_back:// 返回
			info.finish();
			break;
		}
	}
}

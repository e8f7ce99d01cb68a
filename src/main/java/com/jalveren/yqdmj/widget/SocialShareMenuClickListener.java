package com.jalveren.yqdmj.widget;

import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.share.ShareLauncher;

final class SocialShareMenuClickListener implements View.OnClickListener {

	final SocialShareMenu menu;

	SocialShareMenuClickListener(SocialShareMenu menu) {
		this.menu = menu;
	}

	/**
	 * Sina starts the Weibo share in social mode, which leads to SocialShareSina. The wxCircle
	 * button only shows a not-open toast for 1000 ms.
	 */
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_sina:
			ShareLauncher.getInstance(menu, true).share();
			break;
		case R.id.share_wx_circle:
			ToastHelper.showToastResId(menu.getApplicationContext(),
					R.string.toast_function_not_open, 1000);
			break;
		}
	}
}

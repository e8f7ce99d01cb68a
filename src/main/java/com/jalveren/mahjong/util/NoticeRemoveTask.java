package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;

final class NoticeRemoveTask implements Runnable{
	@Override
	public final void run() {
		// Does nothing if a click already removed the view.
		if (ToastHelper.noticeView != null) {
			ApplicationContext.getWindowManager().removeView(ToastHelper.noticeView);
			ToastHelper.noticeView = null;
		}
	}
}

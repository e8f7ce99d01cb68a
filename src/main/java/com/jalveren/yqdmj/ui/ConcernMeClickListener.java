/*
 * On the back button, calls the static ConcernMe.markAllRead first and then finishes the screen,
 * both on the UI thread.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

// 关注我的人返回按钮：标为已读并关闭
final class ConcernMeClickListener implements View.OnClickListener {
	final ConcernMe concern;

	ConcernMeClickListener(ConcernMe concern) {
		this.concern = concern;
	}

	@Override
	public final void onClick(View v) {
		ConcernMe.markAllRead();
		concern.finish();
	}
}

/*
 * Created on a thread with a Looper and handles messages there; only a message whose what equals
 * the screen's refreshWhat redraws the referrer list, and all others are dropped.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

// 选择推荐人Handler：头像加载完成后刷新列表
final class ChooseReferrerHandler extends Handler {
	final ChooseReferrer referrer;

	ChooseReferrerHandler(ChooseReferrer referrer) {
		this.referrer = referrer;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == referrer.refreshWhat) {
			referrer.referrerAdapter.notifyDataSetChanged();
		}
	}
}

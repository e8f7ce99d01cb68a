/*
 * Runs on the Looper of the thread that created it; a message whose what equals refreshWhat
 * redraws the follower list, and any other message is ignored.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

// 关注我的人Handler：头像加载完成后刷新列表
final class ConcernMeHandler extends Handler {
	final ConcernMe concern;

	ConcernMeHandler(ConcernMe concern) {
		this.concern = concern;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == concern.refreshWhat) {
			concern.concernAdapter.notifyDataSetChanged();
		}
	}
}

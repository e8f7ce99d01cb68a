/*
 * Handles GiftMessage's back button by finishing that activity; clicks on any other view id are
 * ignored.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

// 点击事件监听器，处理后退按钮的事件
public final class GiftClickListener implements View.OnClickListener {
	// 该监听器所属的Activity
	final GiftMessage giftMessage;

	// 构造方法
	public GiftClickListener(final GiftMessage giftMessage) {
		this.giftMessage = giftMessage;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 后退
			giftMessage.finish();
			break;
		}
	}
}

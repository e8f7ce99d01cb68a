/*
 * Updates an open DemandGiftList from broadcasts whose int extra "com.jalveren.giftList" selects
 * the action. An intent without that extra reads as 0 and, like any value other than 20 or 65, is
 * ignored.
 */
package com.jalveren.yqdmj.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DemandGiftReceiver extends BroadcastReceiver {
	final DemandGiftList list;

	DemandGiftReceiver(DemandGiftList list) {
		this.list = list;
	}

	/**
	 * The marker byte is ignored, so this behaves exactly like the one-argument constructor.
	 */
	DemandGiftReceiver(DemandGiftList list, byte marker) {
		this(list);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final int flag = intent.getIntExtra("com.jalveren.giftList", 0);
		switch(flag) {
		case 20: // 刷新礼物列表
			list.giftAdapter.notifyDataSetChanged();
			break;

		case 65: // 关闭界面
			this.list.finish();
			break;
		}
	}
}

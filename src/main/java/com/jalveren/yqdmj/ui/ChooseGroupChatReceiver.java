/*
 * Reacts to the group-chat broadcast: codes 64 and 65 redraw the list from the adapter's current
 * data, code 69 finishes the screen, and any other code is ignored.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 选择群聊广播接收器：64 人数、65 频道变化时刷新列表；69（退出按钮）关闭界面
final class ChooseGroupChatReceiver extends BroadcastReceiver {
	final ChooseGroupChat choose;

	ChooseGroupChatReceiver(ChooseGroupChat choose) {
		this.choose = choose;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without this extra reads as 0 and falls through to default.
		switch (intent.getIntExtra("com.jalveren.GroupChating", 0)) {
		case 64:
		case 65:
			choose.adapter.notifyDataSetChanged();
			break;
		case 69:
			choose.finish();
			break;
		default:
			break;
		}
	}
}

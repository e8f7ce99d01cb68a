/*
 * Applies server replies to the gold screen, chosen by the int extra under
 * "com.jalveren.obtainGold"; unknown codes do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.adapter.FreeItemAdapter;
import com.jalveren.mahjong.util.DialogHelper;

final class ObtainGoldReceiver
extends BroadcastReceiver {

final ObtainGold gold;

ObtainGoldReceiver(ObtainGold gold) {
	this.gold = gold;
}

// 供外部创建实例，byte 参数未使用
ObtainGoldReceiver(ObtainGold gold, byte ignored) {
	this(gold);
}

@Override
public final void onReceive(Context context, Intent intent) {
	switch (intent.getIntExtra("com.jalveren.obtainGold", 0)) {
	case 85:
		// 首次充值
		DialogHelper.showFirstTopDialog(gold);
		break;
	case 22:
		// 较新免费获取金币数字
		if (ApplicationContext.userInfo.getGold() > 100000) {
			gold.goldText.setText(ApplicationContext.userInfo.getGold() / 10000
					+ "万");
		} else {
			gold.goldText.setText(ApplicationContext.userInfo.getGold() + "");
		}
		gold.goldAdapter = new FreeItemAdapter(gold,
				ApplicationContext.freeItemList);
		gold.freeList.setAdapter(gold.goldAdapter);
		gold.goldAdapter.notifyDataSetChanged();
		break;

	case 17:
		// Removing the pending load task before closing the dialog keeps it from firing after the
		// list has arrived; the list is sorted before a fresh adapter is set.
		gold.taskHandler.removeCallbacks(gold.loadTask);
		if (gold.loadingDialog.isShowing()) {
			gold.loadingDialog.dismiss();
		}
		// 免费获取金币列表
		ObtainGold.sortTaskList(gold);
		gold.goldAdapter = new FreeItemAdapter(gold,
				ApplicationContext.freeItemList);
		gold.freeList.setAdapter(gold.goldAdapter);
		gold.goldAdapter.notifyDataSetChanged();
		break;
	default:
		break;
	}
}
}

/*
 * Handler for the DemandMessage screen, bound to the looper of the thread that creates it. It
 * reads the static ApplicationContext.demandMessages and giftPosition only when a message arrives,
 * so giftPosition must point at the right row before 2457 is posted.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.yqdmj.model.UserProfile;

// 索要消息Handler：头像加载完成（refreshWhat）刷新列表；2457：礼物已送出，该行标为已赠送
final class DemandMessageHandler extends Handler {
	final DemandMessage demandMessage;

	DemandMessageHandler(DemandMessage demandMessage) {
		this.demandMessage = demandMessage;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == demandMessage.refreshWhat) {
			demandMessage.demandAdapter.notifyDataSetChanged();
		} else if (msg.what == 2457) {
			UserProfile demand = (UserProfile) ApplicationContext.demandMessages.get(ApplicationContext.giftPosition);
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			LocalDataManager.markDemandSent(demand.getGender());
			// The change is made on the list element itself, so the redraw below shows the updated
			// row.
			demand.setWinTotal(2);
			demandMessage.demandAdapter.notifyDataSetChanged();
		}
	}
}

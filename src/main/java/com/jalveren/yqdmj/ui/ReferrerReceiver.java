/*
 * Handles server replies for the referrer screen, chosen by the int extra under
 * "com.jalveren.withAccountAndReferrer".
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;

final class ReferrerReceiver
extends BroadcastReceiver {

final Referrer referrer;

ReferrerReceiver(Referrer referrer) {
	this.referrer = referrer;
}

// 供外部创建实例，byte 参数未使用
ReferrerReceiver(Referrer referrer, byte ignored) {
	this(referrer);
}

@Override
public final void onReceive(Context context, Intent intent) {
	switch (intent.getIntExtra("com.jalveren.withAccountAndReferrer", 0)) {
	case 50:
		// 已经绑定引荐人
		if (ApplicationContext.boundReferrerId == 0) {
			if (ApplicationContext.referrerId != 0) {
				referrer.referrerInput.setText(ApplicationContext.referrerId
						+ "");
				referrer.doneButton.setVisibility(View.GONE);
			}
		} else {
			referrer.referrerInput.setText(ApplicationContext.boundReferrerId
					+ "");
			referrer.doneButton.setVisibility(View.GONE);
		}
		Referrer.hideLoading(referrer);
		break;
	// Code 51 closes the screen once binding is confirmed.
	case 51:
		// 引荐人绑定
		Referrer.hideLoading(referrer);
		referrer.finish();
		break;
	}
}
}

/*
 * Sends the user from the gift chooser to either the demand list or the give list. The chooser
 * finishes right after starting the next screen, so back does not return to it, and taps on other
 * ids do nothing.
 */
package com.jalveren.yqdmj.widget;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.R;

/**
 * “赠送或索要”界面上，按钮的点击事件监听器。
 */
public final class ChooseGiftClickListener implements View.OnClickListener {
	final ChooseGiftPage page;

	public ChooseGiftClickListener(ChooseGiftPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.btn_demand:
			intent = new Intent(page, DemandGiftList.class);
			page.startActivity(intent);
			page.finish();
			break;
		
		case R.id.btn_give:
			intent = new Intent(page, GiveGiftList.class);
			page.startActivity(intent);
			page.finish();
			break;
		}
	}
}

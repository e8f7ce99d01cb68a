/*
 * Click handler for DemandMessage: the back button closes the activity, the clear button only
 * shows the toast_function_not_open message, and other view ids are ignored.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public final class DemandClickListener implements View.OnClickListener {
	final DemandMessage demandMessage;

	public DemandClickListener(DemandMessage demandClickListener) {
		super();
		this.demandMessage = demandClickListener;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			demandMessage.finish();
			break;
		case R.id.btn_clear:
			// 清除
			ToastHelper.showToastResId(
					demandMessage.getApplicationContext(),
					R.string.toast_function_not_open, 1000);
			break;
		}
	}
}

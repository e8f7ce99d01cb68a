/*
 * Handles the back and join buttons of SupplyUserInfo; other view ids do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.widget.InGamingProgress;

final class UserInfoClickListener implements View.OnClickListener {
	final SupplyUserInfo activity;

	UserInfoClickListener(SupplyUserInfo activity) {
		this.activity = activity;
	}

	/**
	 * Join goes to this screen's table, as a table row's "coming" button does.
	 */
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			activity.finish();
			break;
		case R.id.join_table:
			// The table id travels through the static ApplicationContext.tableId, set before
			// InGamingProgress starts; the intent itself carries only mode 10.
			ApplicationContext.tableId = activity.tableId;
			Intent intent = new Intent(activity, InGamingProgress.class);
			intent.putExtra("mode", 10);
			activity.startActivity(intent);
			break;
		}
	}
}

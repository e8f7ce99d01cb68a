/*
 * Closes the owning TableMessage activity on click; nothing is saved or sent first.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

// 牌桌消息返回按钮
final class TableBackClickListener implements View.OnClickListener {
	final TableMessage table;

	TableBackClickListener(TableMessage table) {
		this.table = table;
	}

	@Override
	public final void onClick(View v) {
		table.finish();
	}
}

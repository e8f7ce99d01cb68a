/*
 * Forwards a tap on a free-gold list row to ObtainGold.onFreeItemClick with the row position;
 * parent, view and id are ignored.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ObtainGoldItemClickListener implements
		AdapterView.OnItemClickListener {

	final ObtainGold gold;

	public ObtainGoldItemClickListener(ObtainGold gold) {
		this.gold = gold;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ObtainGold.onFreeItemClick(gold, position);
	}

}

/*
 * On the confirm button, sends every checked gift in ApplicationContext.giftList through
 * GiveGiftList.sendGift, one call per checked index. If nothing was checked it shows the
 * give_no_choose toast; hasSelection on the list records whether any gift went out during this
 * click.
 */
package com.jalveren.yqdmj.widget;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GiftAdapter;
import com.jalveren.mahjong.util.ToastHelper;

public final class GiveGiftClickListener implements View.OnClickListener {
	final GiveGiftList list;

	public GiveGiftClickListener(GiveGiftList list) {
		this.list = list;
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_demand_ok:

			// Reset first, or a true left from an earlier click would suppress the toast when
			// nothing is checked now.
			this.list.hasSelection = false;
			// Each checked gift is sent on its own. Checked states are indexed like giftList.
			for(int i = 0; i < ApplicationContext.giftList.size(); i++) {
				if ((Boolean) GiftAdapter.getCheckedStates().get(i)) {
					GiveGiftList.sendGift(this.list, i);
					this.list.hasSelection = true;
				}
			}

			if(!this.list.hasSelection)
			{
				ToastHelper.showToastResId(this.list.getApplicationContext(), R.string.give_no_choose,
						1000);
				this.list.hasSelection = false;
			}
			
		}
	}
}

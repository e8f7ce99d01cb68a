package com.jalveren.yqdmj.widget;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GiftAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

/**
 * 礼物索要界面上，控件的点击事件监听器。
 */
public final class DemandGiftClickListener implements View.OnClickListener {
	final DemandGiftList list;

	public DemandGiftClickListener(DemandGiftList list) {
		this.list = list;
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_demand_ok:

			// Requests are sent only when checkDemandAllowed passes. Otherwise the demand_choosed
			// toast is shown.
			if(DemandGiftList.checkDemandAllowed()) {
				for(int i = 0; i < ApplicationContext.giftList.size(); i++) {
					// Checked states are indexed in step with giftList and must be at least as
					// long. A null entry throws on unboxing.
					if((Boolean) GiftAdapter.getCheckedStates().get(i)) {
						// One request is queued for each checked gift.
						ByteBuffer buffer = PacketCodec.buildPairStringRequest(
								ApplicationContext.targetUserId,
								((HandInfo) ApplicationContext.giftList.get(i)).getHandSize(),
								this.list.getResources().getString(R.string.demanded_me));
						ApplicationContext.sendQueue.add(buffer);
						// Marks that at least one request was queued. The toast below appears only
						// when none was.
						this.list.demandSent = true;
					}
				}

				if(!this.list.demandSent) {
					ToastHelper.showToastResId(this.list.getApplicationContext(), R.string.demand_no_choose,
							1000);
					this.list.demandSent = false;
				}
			} else {
				ToastHelper.showToastResId(this.list.getApplicationContext(), R.string.demand_choosed, 1000);
			}
			
		}
	}
}

/*
 * A full-screen gift grid for sending a gift to ApplicationContext.targetUserId. onCreate queues
 * the same request packet as the demand screen, sets all six giftEnabled flags to true and
 * pre-checks entries whose getHandSize matches the giftId extra. It also registers a
 * GiveGiftReceiver for com.jalveren.giftList. sendGift passes positions 0 to 5 to purchaseGift.
 * purchaseGift queues a buildPairRequestC packet with the target user and the gift's handSize,
 * sent directly when handType is positive and otherwise only after a gold check. onDestroy resets
 * every handType to 0 and unregisters the receiver.
 */
package com.jalveren.yqdmj.widget;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GiftAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public class GiveGiftList extends BaseActivity implements AdapterView.OnItemClickListener{

	private GridView giftGrid = null;
	private Button confirmButton = null;
	private RelativeLayout frameLayout = null;
	
	GiftAdapter giftAdapter = null;
	
	/**
	 * Starts true and is only cleared through markBusy.
	 */
	boolean isIdle = true;
	
	private GiveGiftReceiver giftReceiver = null;
	
	boolean hasSelection = false;     //有没有选中礼物
	/**
	 * Comes from the giftId intent extra, default 0, and is compared with each gift's getHandSize
	 * value.
	 */
	private int selectedGiftId = 0;
	
	static void markBusy(GiveGiftList list) {
		list.isIdle = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_give_list);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		Intent intent = getIntent();
		selectedGiftId = intent.getIntExtra("giftId", 0);
		
        ByteBuffer buf = PacketCodec.buildEmptyRequest4_9();
        ApplicationContext.sendQueue.add(buf);
        
        ApplicationContext.giftEnabled0 = true;
		ApplicationContext.giftEnabled1 = true;
		ApplicationContext.giftEnabled2 = true;
		ApplicationContext.giftEnabled3 = true;
		ApplicationContext.giftEnabled4 = true;
		ApplicationContext.giftEnabled5 = true;

		giftGrid = (GridView)findViewById(R.id.gift_list);
		confirmButton = (Button)findViewById(R.id.btn_demand_ok);
		frameLayout = (RelativeLayout)findViewById(R.id.frame);

		giftAdapter = new GiftAdapter(getApplicationContext(), ApplicationContext.giftList);
		giftGrid.setAdapter(giftAdapter);

		confirmButton.setOnClickListener(new GiveGiftClickListener(GiveGiftList.this));
		frameLayout.setOnClickListener(new GiveGiftClickListener(GiveGiftList.this));
		
		giftGrid.setOnItemClickListener(GiveGiftList.this);
		
		// Only matching entries are set to true, and nothing is cleared, so checked states already
		// in the shared static map remain; with giftId 3 and handSize values 1, 3, 5, index 1 is
		// checked.
		for (int i = 0; i < ApplicationContext.giftList.size(); i++) {
			int giftId = ApplicationContext.giftList.get(i).getHandSize();
			if(giftId == selectedGiftId){
				GiftAdapter.getCheckedStates().put(i,true);
			}
		}
		giftAdapter.notifyDataSetChanged();
		
		giftReceiver = new GiveGiftReceiver(GiveGiftList.this);
		IntentFilter makeupFilter = new IntentFilter();
		makeupFilter.addAction("com.jalveren.giftList");
		registerReceiver(giftReceiver, makeupFilter);
	}
	
	/**
	 * Positions 0 to 5 each call purchaseGift with the same position; any other value sends
	 * nothing.
	 */
	static void sendGift(GiveGiftList list, int pos) {
		if (pos == 0) {
			boolean enabled = ApplicationContext.giftEnabled0;
			list.purchaseGift(pos);
		} else if (pos == 1) {
			boolean enabled = ApplicationContext.giftEnabled1;
			list.purchaseGift(pos);
		} else if (pos == 2) {
			boolean enabled = ApplicationContext.giftEnabled2;
			list.purchaseGift(pos);
		} else if (pos == 3) {
			boolean enabled = ApplicationContext.giftEnabled3;
			list.purchaseGift(pos);
		} else if (pos == 4) {
			boolean enabled = ApplicationContext.giftEnabled4;
			list.purchaseGift(pos);
		} else if (pos == 5) {
			boolean enabled = ApplicationContext.giftEnabled5;
			list.purchaseGift(pos);
		}
	}
	
	final void purchaseGift(int pos) {
		/*
		 * 礼物价格为花，点击直接赠送
		 */
		if (ApplicationContext.giftList.get(pos).getHandType() > 0) {
			// The packet pairs the target user id with the gift's handSize, the same value
			// onCreate matches against the giftId extra.
			ByteBuffer buff = PacketCodec.buildPairRequestC(ApplicationContext.targetUserId, ApplicationContext.giftList.get(pos).getHandSize());
			ApplicationContext.sendQueue.add(buff);
			return;
		}

		// handFan serves as the price, and equal is enough: 100 gold against a price of 100 sends
		// the packet. No gold is subtracted here.
		if (ApplicationContext.userInfo.getGold() >= ApplicationContext.giftList.get(pos).getHandFan()) {
			ByteBuffer buff = PacketCodec.buildPairRequestC(ApplicationContext.targetUserId, ApplicationContext.giftList.get(pos).getHandSize());
			ApplicationContext.sendQueue.add(buff);
		} else {
			// Shows the not-enough-gold message for 1000 ms and queues nothing.
			ToastHelper.showToastResId(getApplicationContext(),R.string.give_no_gold, 1000);
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the grid.
		GiveGiftList.this.finish();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GiveGiftList.this.finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same single selection as the demand grid: only the tapped index stays true in the shared
		// static map.
		for(int i = 0; i < ApplicationContext.giftList.size();i ++){
			if(i == position){
				GiftAdapter.getCheckedStates().put(i,true);
			}else{
				GiftAdapter.getCheckedStates().put(i,false);
			}
		}
		giftAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the reset, a later call to purchaseGift goes through the gold check until
		// something sets handType above 0 again.
		for(int i = 0; i < ApplicationContext.giftList.size();i ++){
			ApplicationContext.giftList.get(i).setHandType(0);
		}
		unregisterReceiver(giftReceiver);
		
	}
}

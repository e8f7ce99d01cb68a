/*
 * Shows the shared ApplicationContext.giftList in a grid, lets the player check one entry, and
 * queues gift requests on ApplicationContext.sendQueue. onCreate queues an empty request and sets
 * the six giftEnabled flags. It then binds a GiftAdapter, pre-checks entries whose hand size
 * equals the "giftId" extra, and registers a receiver for "com.jalveren.giftList". Checked state
 * lives in GiftAdapter's static map, so it is shared with any other user of that adapter class.
 * onDestroy resets every entry's hand type to 0 and unregisters the receiver added in onCreate.
 */
package com.jalveren.mahjong.game;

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
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public class GamingGiftList extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private GridView gridView = null;
	private Button okButton = null;
	private RelativeLayout frame = null;

	GiftAdapter adapter = null;
	boolean active = true;

	private GiftResultReceiver receiver = null;

	boolean sending = false;
	private int giftId = 0;

	/**
	 * Clears active, so later send results only toast.
	 */
	static void refreshGifts(GamingGiftList list) {
		list.active = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gift_give_list);

		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		Intent intent = getIntent();
		// Defaults to 0 when the caller passes no "giftId", so the loop below then checks any
		// entry whose hand size is 0.
		giftId = intent.getIntExtra("giftId", 0);

		ByteBuffer buffer = PacketCodec.buildEmptyRequest4_9();
		ApplicationContext.sendQueue.add(buffer);

		ApplicationContext.giftEnabled0 = true;
		ApplicationContext.giftEnabled1 = true;
		ApplicationContext.giftEnabled2 = true;
		ApplicationContext.giftEnabled3 = true;
		ApplicationContext.giftEnabled4 = true;
		ApplicationContext.giftEnabled5 = true;

		gridView = (GridView) findViewById(R.id.gift_list);
		okButton = (Button) findViewById(R.id.btn_demand_ok);
		frame = (RelativeLayout) findViewById(R.id.frame);

		adapter = new GiftAdapter(getApplicationContext(), ApplicationContext.giftList);
		gridView.setAdapter(adapter);

		okButton.setOnClickListener(new GiftClickListener(this));
		frame.setOnClickListener(new GiftClickListener(this));
		gridView.setOnItemClickListener(this);

		// pre-select the gift passed in by the caller
		for (int i = 0; i < ApplicationContext.giftList.size(); i++) {
			if (((HandInfo) ApplicationContext.giftList.get(i)).getHandSize() == giftId) {
				// Only matches are set to true; indices that don't match keep whatever state the
				// static map already holds.
				GiftAdapter.getCheckedStates().put(i, true);
			}
		}
		// The adapter draws from the static map, so it must be told to redraw after the map
		// changes.
		adapter.notifyDataSetChanged();

		receiver = new GiftResultReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.giftList");
		registerReceiver(receiver, filter);

	}

	/**
	 * Passes indices 0 to 5 on to sendGift; any other index sends nothing.
	 */
	final void giveGift(int index) {
		if (index == 0) {
			boolean enabled = ApplicationContext.giftEnabled0;
			sendGift(index);
		} else if (index == 1) {
			boolean enabled = ApplicationContext.giftEnabled1;
			sendGift(index);
		} else if (index == 2) {
			boolean enabled = ApplicationContext.giftEnabled2;
			sendGift(index);
		} else if (index == 3) {
			boolean enabled = ApplicationContext.giftEnabled3;
			sendGift(index);
		} else if (index == 4) {
			boolean enabled = ApplicationContext.giftEnabled4;
			sendGift(index);
		} else if (index == 5) {
			boolean enabled = ApplicationContext.giftEnabled5;
			sendGift(index);
		}
	}

	/**
	 * Entries with a hand type above 0 are queued without a gold check. Others need the user's
	 * gold to be at least the entry's hand fan: gold 500 against a fan of 800 shows the
	 * give_no_gold toast and queues nothing. Both requests carry the current player id and the
	 * entry's hand size.
	 */
	final void sendGift(int position) {
		if (((HandInfo) ApplicationContext.giftList.get(position)).getHandType() > 0) {
			ByteBuffer buffer = PacketCodec.buildPairRequestC(
					ApplicationContext.currentPlayerId,
					((HandInfo) ApplicationContext.giftList.get(position))
							.getHandSize());
			ApplicationContext.sendQueue.add(buffer);
		} else {

			if (ApplicationContext.userInfo.getGold() >= ((HandInfo) ApplicationContext.giftList
					.get(position)).getHandFan()) {
				ByteBuffer buffer = PacketCodec.buildPairRequestC(
						ApplicationContext.currentPlayerId,
						((HandInfo) ApplicationContext.giftList.get(position))
								.getHandSize());
				ApplicationContext.sendQueue.add(buffer);
			} else {

				// not enough gold to give
				ToastHelper.showToastResId(getApplicationContext(),
						R.string.give_no_gold, 1000);

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not taken by a child view closes the list and reports the event as handled.
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps a single selection: clicking position 1 of three gifts leaves the map as 0 false,
		// 1 true, 2 false.
		for (int i = 0; i < ApplicationContext.giftList.size(); i++) {
			if (i == position) {
				GiftAdapter.getCheckedStates().put(i, true);
			} else {
				GiftAdapter.getCheckedStates().put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hand type decides in sendGift whether gold is checked, so after this reset every entry
		// of the shared list goes through the gold check until something raises its hand type
		// again.
		for (int i = 0; i < ApplicationContext.giftList.size(); i++) {
			((HandInfo) ApplicationContext.giftList.get(i)).setHandType(0);
		}
		// Pairs with registerReceiver in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		unregisterReceiver(receiver);
	}

}

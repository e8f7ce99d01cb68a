/*
 * A gift grid for asking ApplicationContext.targetUserId for a gift. onCreate queues a request
 * packet, shows ApplicationContext.giftList through a GiftAdapter, and gives the confirm button
 * and the frame their own DemandGiftClickListener. It also registers a DemandGiftReceiver, and
 * onDestroy unregisters it. Tapping a cell makes it the only checked entry in GiftAdapter's static
 * checked-state map. checkDemandAllowed checks the stored demand records, read as TileInfo
 * entries, to allow one demand per target per day.
 */
package com.jalveren.yqdmj.widget;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GiftAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.TileInfo;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.DataStore;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DemandGiftList extends BaseActivity implements AdapterView.OnItemClickListener{

	private GridView giftGrid = null;
	private Button confirmButton = null;
	private RelativeLayout frameLayout = null;
	
	GiftAdapter giftAdapter = null;
	
	private DemandGiftReceiver giftReceiver = null;
	
	boolean demandSent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_demand_list);
		
        // Queued on every open. The receiver registered at the end of onCreate listens on
        // "com.jalveren.giftList".
        ByteBuffer buf = PacketCodec.buildEmptyRequest4_9();
        ApplicationContext.sendQueue.add(buf);
		
		giftGrid = (GridView)findViewById(R.id.gift_list);
		confirmButton = (Button)findViewById(R.id.btn_demand_ok);
		frameLayout = (RelativeLayout)findViewById(R.id.frame);
		
		// The adapter gets the shared ApplicationContext.giftList, the same list whose size bounds
		// the loop in onItemClick.
		giftAdapter = new GiftAdapter(getApplicationContext(), ApplicationContext.giftList);
		giftGrid.setAdapter(giftAdapter);
		confirmButton.setOnClickListener(new DemandGiftClickListener(DemandGiftList.this));
		frameLayout.setOnClickListener(new DemandGiftClickListener(DemandGiftList.this));
		
		giftGrid.setOnItemClickListener(this);
		
		giftReceiver = new DemandGiftReceiver(DemandGiftList.this);
		IntentFilter makeupFilter = new IntentFilter();
		makeupFilter.addAction("com.jalveren.giftList");
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(giftReceiver, makeupFilter);
		
	}
	
	/*
	 * Returns false if the target user already has a demand record for today.
	 * Stale records are reset and saved.
	 */
	static boolean checkDemandAllowed() {
		Date date = new Date(System.currentTimeMillis());
		// Each record keeps a user id in tileId and a date in yyyy-MM-dd form in tileName,
		// compared here as plain strings.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
		int size = ApplicationContext.giftRequestList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				TileInfo record = (TileInfo) ApplicationContext.giftRequestList.get(i);
				// The first record for the target decides: if it is dated today the demand is
				// refused; if it is from another day, resetDemandRecords runs, the records are
				// saved and the demand is allowed.
				if (record.getTileId() == ApplicationContext.targetUserId) {
					if (today.equals(record.getTileName())) {
						return false;
					}
					ApplicationContext.resetDemandRecords(ApplicationContext.instance);
					DataStore.saveDemandRecords();
					return true;
				}
			}
			// When no record matches the target, only the last entry's date is checked; if it is
			// not from today, the records are reset and saved. An empty list returns true without
			// touching storage.
			if (!today.equals(((TileInfo) ApplicationContext.giftRequestList.get(size - 1)).getTileName())) {
				ApplicationContext.resetDemandRecords(ApplicationContext.instance);
				DataStore.saveDemandRecords();
			}
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the grid.
		DemandGiftList.this.finish();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(giftReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here and not passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DemandGiftList.this.finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Single selection: tapping position 2 in a six-gift list stores false for indices 0, 1,
		// 3, 4 and 5 and true for 2. The map is static, so it is shared with other screens that
		// use GiftAdapter.
		for(int i = 0; i < ApplicationContext.giftList.size();i ++){
			if(i == position){
				GiftAdapter.getCheckedStates().put(i,true);
			}else{
				GiftAdapter.getCheckedStates().put(i,false);
			}
		}
		giftAdapter.notifyDataSetChanged();
	}
}

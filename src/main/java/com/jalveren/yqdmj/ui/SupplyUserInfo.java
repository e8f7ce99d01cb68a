/*
 * Activity for the table whose id comes in the "tableId" intent extra. onCreate clears
 * supplyUserCache, points both buttons at UserInfoClickListener instances, queues a request built
 * from the table id and registers UserInfoReceiver for the "com.jalveren.customerChoose"
 * broadcast. onDestroy unregisters that receiver.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.SupplyUserInfoAdapter;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;

public class SupplyUserInfo extends BaseActivity
{
	private Button backButton = null;
	private Button joinTableButton = null;
	ListView supplyList = null;
	SupplyUserInfoAdapter adapter = null;
	private UserInfoReceiver receiver = null;
	/**
	 * Set to 0 when the intent has no "tableId" extra.
	 */
	int tableId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.supply_userinfo);
		tableId = this.getIntent().getIntExtra("tableId", 0);
		// Emptied before the request is queued so entries from an earlier visit don't stay in the
		// shared cache.
		ApplicationContext.supplyUserCache.clear();
		backButton = (Button) this.findViewById(R.id.btn_back);
		joinTableButton = (Button)this.findViewById(R.id.join_table);
		supplyList = (ListView) this.findViewById(R.id.supply_ApplicationContext_list);
		backButton.setOnClickListener(new UserInfoClickListener(this));
		joinTableButton.setOnClickListener(new UserInfoClickListener(this));
		ByteBuffer request = PacketCodec.buildIntRequestE(this.tableId);
		ApplicationContext.sendQueue.add(request);
		receiver = new UserInfoReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.customerChoose");
		this.registerReceiver(this.receiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; Android throws IllegalArgumentException when
		// asked to unregister a receiver that isn't registered.
		this.unregisterReceiver(receiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called, and then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} 
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Shows stored messages from LocalDataManager in a list and keeps that list live while the screen
 * is open. onCreate sets ApplicationContext.isDemandMessageShown, reloads
 * ApplicationContext.demandMessages, marks the messages read, sorts them with DemandSortComparator
 * and scrolls to the last row. It then creates the static messageHandler and registers a receiver
 * for the broadcast action below. Head images go to the adapter, and a refresh message is posted
 * to messageHandler. onDestroy undoes each of these steps.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.DemandMessageAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.LocalDataManager;

import java.util.Collections;

/**
 * 消息界面
 */

public class DemandMessage extends BaseActivity implements ImageListener {

	/** 返回 */
	private Button backButton = null;

	ListView demandList = null;

	/** 消息列表Adapter */
	DemandMessageAdapter demandAdapter = null;

	/** 刷新消息ID */
	int refreshWhat = 69924;

	/**消息处理*/
	public static Handler messageHandler = null;
	
	/**广播*/
	private DemandMessageReceiver messageReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_message_list);// 设置Content View

		// Stays true for the life of the activity; onDestroy sets it back to false.
		ApplicationContext.isDemandMessageShown = true;
		// 给图片加载器加入监听器
		ImageLoader.getInstance(this).addListener(this);
		// 获取NavBar控件
		backButton = (Button) this.findViewById(R.id.btn_back);

		// 初始化ListView
		demandList = (ListView) this.findViewById(R.id.demand_message_list);
		demandList.setDividerHeight(0);
		
		backButton.setOnClickListener(new DemandClickListener(this));
		// Clears the old list object, and the next load replaces the reference with the list
		// LocalDataManager returns.
		ApplicationContext.demandMessages.clear();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.demandMessages =  LocalDataManager.getDemandList();

		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.markDemandRead();

		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.clearUnreadByMode(2236418);
		// Sorted before the adapter is built, so rows appear in comparator order from the first
		// draw.
		Collections.sort(ApplicationContext.demandMessages, new DemandSortComparator(this));
		// 初始化Adapter
		demandAdapter = new DemandMessageAdapter(getApplicationContext(),
				ApplicationContext.demandMessages);
		demandList.setAdapter(demandAdapter);
		demandAdapter.notifyDataSetChanged();
		// Selecting getCount() - 1 scrolls to the last row of the sorted list.
		demandList.setSelection(demandList.getCount() - 1);
		// Static, so it can be reached without this instance; it is non-null only between onCreate
		// and onDestroy.
		messageHandler = new DemandMessageHandler(this);
		messageReceiver = new DemandMessageReceiver(this, (byte) 0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		registerReceiver(messageReceiver,intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onImageLoaded(String url, Bitmap bitmap) {
		Message msg = new Message();
		demandAdapter.setHeadBitmap(url, bitmap);
		msg.what = refreshWhat;
		
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not hold a handler tied to this destroyed activity.
		messageHandler = null;
		ApplicationContext.demandMessages.clear();
		ApplicationContext.isDemandMessageShown = false;
		// Undoes the registerReceiver call in onCreate; each registration must be undone exactly
		// once.
		unregisterReceiver(messageReceiver);
		ImageLoader.getInstance(this).removeListener(this);
	}

}

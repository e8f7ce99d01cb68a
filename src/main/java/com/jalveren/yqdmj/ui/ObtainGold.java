/*
 * Shows the player's gold and a two-page pager: a free list and a top-up list, switched by two
 * bottom tab buttons or by swiping. onCreate does the setup: it wires the views and helper
 * listener classes, posts refreshTask, and shows a loading dialog with a scheduled timeout task.
 * It also registers a receiver for the "com.jalveren.obtainGold" action, and onDestroy undoes each
 * of these. Each resume picks the starting page from ApplicationContext.showFreePage, redraws the
 * gold count and queues a request on ApplicationContext.sendQueue. Free-list taps go through
 * onFreeItemClick, which branches on the item's rank and state to prompt, toast, queue a claim
 * request or switch pages.
 */
package com.jalveren.yqdmj.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.FreeItemAdapter;
import com.jalveren.yqdmj.adapter.TopupAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.RoundResult;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.DismissLoadingTask;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 获取补给: 包含免费获取和充值获取两个页面.
 */
public class ObtainGold extends BaseActivity implements View.OnClickListener {	
	static String logTag = "ObtainGold";
	
	private Button backButton = null; 
	TextView goldText = null;
	
	ViewPager pager = null;
	ImageButton freeTabButton = null;    //按钮对应于免费获取补给
	ImageButton topUpTabButton = null;  //按钮对应于充值获取补给
	int selectedPage = 0; 

	ListView freeList = null;
	ListView topUpList = null;
	TopupAdapter taskManager = null;
	FreeItemAdapter goldAdapter = null; //"免费补给"的视图
	Handler refreshHandler = new Handler();
	AlertDialog loadingDialog = null;
	Handler taskHandler = new Handler();
	DismissLoadingTask loadTask = null;
	private ObtainGoldReceiver goldReceiver = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obtain_gold);
		
		backButton = (Button)findViewById(R.id.btn_back);
		goldText = (TextView)findViewById(R.id.gold_all);
		freeTabButton = (ImageButton)findViewById(R.id.free);
		freeTabButton.setBackgroundResource(R.drawable.app_bottom_press);
		topUpTabButton = (ImageButton)findViewById(R.id.top_up);
		pager = (ViewPager)findViewById(R.id.page_obtain_gold);
		
		// Counts above 100000 are shown in units of ten thousand with the "万" suffix, using
		// integer division. For example, 123456 becomes "12万", while exactly 100000 still shows
		// "100000". onResume repeats this so a changed balance appears on return.
		if(ApplicationContext.userInfo.getGold() > 100000)
			goldText.setText(ApplicationContext.userInfo.getGold()/10000 + "万");
		else 
			goldText.setText(ApplicationContext.userInfo.getGold()+"");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.free_list, null);
		View view2 = inflater.inflate(R.layout.top_up_list, null);
		// The order in this list sets the page index: view1 (the free list) is page 0 and view2
		// (the top-up list) is page 1.
		ArrayList<View> viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		
		freeList = (ListView)view1.findViewById(R.id.free_list);
		topUpList = (ListView)view2.findViewById(R.id.top_up_list);
		freeList.setDividerHeight(0);
		topUpList.setDividerHeight(0);
		
		//底部按钮的点击事件的监听器.
		freeTabButton.setOnClickListener(new BottomTabClickListener(this, 0));
		topUpTabButton.setOnClickListener(new BottomTabClickListener(this, 1));
		
		//ViewPager中的两个页面.
		pager.setOnPageChangeListener(new ObtainGoldPageChangeListener(this));
		ObtainGoldPagerAdapter adapter = new ObtainGoldPagerAdapter(this, viewList);
		pager.setAdapter(adapter);
		
		freeList.setOnItemClickListener(new ObtainGoldItemClickListener(this));
		
		backButton.setOnClickListener(this);
		
		// Removing first keeps refreshTask from being queued twice. A delay of 0 still defers the
		// run until the main looper reaches it, after onCreate returns. refreshTask is already
		// non-null here because field initializers run at construction, before onCreate.
		refreshHandler.removeCallbacks(refreshTask);
		refreshHandler.postDelayed(refreshTask, 0);
		
		loadingDialog = DialogHelper.showLoadingDialog(
				getResources().getString(R.string.loading_current), this);
		loadTask = new DismissLoadingTask(
				getApplicationContext(), taskHandler, loadingDialog);
		DialogHelper.scheduleTimeout(loadTask, taskHandler);
		
		//注册获取金币需要的监听器
		goldReceiver = new ObtainGoldReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalveren.obtainGold"); 
		// This is paired with unregisterReceiver in onDestroy, which throws for a receiver that
		// was never registered.
		registerReceiver(goldReceiver, intentFilter);
	}

	static void sortTaskList(ObtainGold gold) {
		// Sorts the shared ApplicationContext.freeItemList in place, so every holder of that list
		// sees the new order.
		Collections.sort(ApplicationContext.freeItemList, new ObtainGoldComparator(gold));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// showFreePage is a one-shot override. When another screen sets it to false, this resume
		// opens the top-up page and sets the flag back to true, so later resumes return to the
		// free page.
		if(ApplicationContext.showFreePage == true) {
			pager.setCurrentItem(0);
		} else {
			pager.setCurrentItem(1);
			ApplicationContext.showFreePage = true;
		}
		
		if(ApplicationContext.userInfo.getGold() > 100000)
			goldText.setText(ApplicationContext.userInfo.getGold()/10000 + "万");
		else 
			goldText.setText(ApplicationContext.userInfo.getGold()+"");
					
		// This is queued on every resume, so each return to this screen sends a fresh request.
		ByteBuffer empty = PacketCodec.buildEmptyRequest4_11();
		ApplicationContext.sendQueue.add(empty);
	}

	//免费补给列表的点击处理
	static void onFreeItemClick(ObtainGold gold, int position) {
		// The item's rank picks the kind of task, and its score is read as the claim state: 0 is
		// open and 1 is done. Ranks 2 to 4 share handleAction. Ranks 5 to 7 pass pointLevels[0],
		// [1] or [2] as the task id to handleRewardAction. A rank outside 1 to 9 does nothing, and
		// for ranks 1, 8 and 9 a state other than 0 or 1 also does nothing.
		RoundResult item = (RoundResult) gold.goldAdapter.getItem(position);
		if(item.getResultRank() == 1) {
			int state = item.getResultScore();
			if(state == 0)
				DialogHelper.showPromptDialog(gold, gold.getResources().getString(R.string.go_register), 4);
			else if(state == 1)
				ToastHelper.showToastResId(gold.getApplicationContext(), R.string.task_done, 1000);
		}
		else if(item.getResultRank() == 2)
			gold.handleAction(item.getResultScore());
		else if(item.getResultRank() == 3)
			gold.handleAction(item.getResultScore());
		else if(item.getResultRank() == 4)
			gold.handleAction(item.getResultScore());
		else if(item.getResultRank() == 5)
			gold.handleRewardAction(item.getResultScore(), item.getResultFan(), item.getResultBonus(), ApplicationContext.pointLevels[0]);
		else if(item.getResultRank() == 6)
			gold.handleRewardAction(item.getResultScore(), item.getResultFan(), item.getResultBonus(), ApplicationContext.pointLevels[1]);
		else if(item.getResultRank() == 7)
			gold.handleRewardAction(item.getResultScore(), item.getResultFan(), item.getResultBonus(), ApplicationContext.pointLevels[2]);
		else if(item.getResultRank() == 8) {
			int state = item.getResultScore();
			if(state == 0)
				gold.startActivity(new Intent(gold, HowReferrerPerson.class));
			else if(state == 1)
				ToastHelper.showToastResId(gold.getApplicationContext(), R.string.task_done, 1000);
		}
		else if(item.getResultRank() == 9) {
			int state = item.getResultScore();
			// This open task moves to the top-up page by hand: it swaps the tab backgrounds,
			// records page 1 in selectedPage, then moves the pager.
			if(state == 0) {
				//切换到充值页面
				gold.freeTabButton.setBackgroundResource(R.drawable.app_bottom_normal);
				gold.topUpTabButton.setBackgroundResource(R.drawable.app_bottom_press);
				gold.selectedPage = 1;
				gold.pager.setCurrentItem(gold.selectedPage);
			}
			else if(state == 1)
				ToastHelper.showToastResId(gold.getApplicationContext(), R.string.task_done, 1000);
		}
	}

	/**
	 * 0 shows the go-edit prompt with dialog code 1, 1 shows the done toast, and any other value
	 * is ignored.
	 */
	final void handleAction(int totalReceive) {
		if(totalReceive == 0) 
			DialogHelper.showPromptDialog(this, this.getResources().getString(R.string.go_edit), 1);
		else if(totalReceive == 1)
			ToastHelper.showToastResId(getApplicationContext(), R.string.task_done, 1000);
	}
	
	/**
	 * The claim request is queued only when the task is unclaimed and gold has reached needGold.
	 * With totalReceive 0, gold 3 and needGold 5, the first branch is skipped, and since the value
	 * is neither 1 nor 2 it ends in the go-game confirm dialog with taskId. Any totalReceive
	 * outside 0 to 2 ends there too.
	 */
	final void handleRewardAction(int totalReceive, int gold, int needGold, int taskId) {
		if(totalReceive == 0 && gold >= needGold) {
			ByteBuffer receiveGold = PacketCodec.buildRequest6_5(taskId);
			ApplicationContext.sendQueue.add(receiveGold);
		}
		else if(totalReceive == 1)
			ToastHelper.showToastResId(getApplicationContext(), R.string.task_done, 1000);
		else if(totalReceive == 2)
			ToastHelper.showToastResId(getApplicationContext(), R.string.toast_big_gold, 1000);
		else
			DialogHelper
					.showConfirmPromptDialog(this, this.getResources().getString(R.string.go_game), taskId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	public Runnable refreshTask = new GoldTickerTask(this);
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.v(logTag, "onDestroy");
		// Both handlers are cleared so no queued run of refreshTask or loadTask fires after the
		// activity is gone.
		refreshHandler.removeCallbacks(refreshTask);
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		taskHandler.removeCallbacks(loadTask);
		
		if (taskManager != null)
			taskManager.release();
		unregisterReceiver(goldReceiver);
	}
	
	
}

/*
 * Three-page customer-service screen. Three pages inflated from the same customer_info layout sit
 * in a ViewPager and are chosen by three tab buttons or by swiping. One listener class serves the
 * tabs with indices 0 to 2 and the back button with index 3. A Timer runs CustomerServicePollTask
 * 100 ms after creation and every 3000 ms after that. A receiver for the
 * "com.jalveren.customerChoose" action is registered in onCreate, and onDestroy cancels the timer
 * and unregisters the receiver.
 */
package com.jalveren.yqdmj.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.CustomerInfoAdapter;
import com.jalveren.yqdmj.adapter.PrimaryCustomerInfoAdapter;
import com.jalveren.yqdmj.adapter.IntermediateCustomerInfoAdapter;

import java.util.ArrayList;
import java.util.Timer;

public class SupplyCustomerService extends BaseActivity {

	private Button backButton = null;

	Button primaryButton = null;
	Button intermediateButton = null;
	Button highButton = null;

	ViewPager pager = null;

	ListView firstList = null;
	ListView secondList = null;
	ListView thirdList = null;

	PrimaryCustomerInfoAdapter primaryAdapter = null;
	IntermediateCustomerInfoAdapter intermediateAdapter = null;
	CustomerInfoAdapter highAdapter = null;

	/**
	 * This paging state is not read anywhere in this class; the listeners and timer task built in
	 * onCreate each receive this activity.
	 */
	int currentPage = 0;
	private Timer pageTimer = null;
	boolean autoScroll = true;
	boolean dragging = false;
	boolean selectionPending = false;

	// 客服选择消息监听器
	private SupplyCustomerServiceReceiver customerReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_customer_service);

		backButton = (Button) findViewById(R.id.btn_back);
		primaryButton = (Button) findViewById(R.id.primary_choose);
		intermediateButton = (Button) findViewById(R.id.intermediate_choose);
		highButton = (Button) findViewById(R.id.high_choose);
		pager = (ViewPager) findViewById(R.id.page_supply);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.customer_info, null);
		View view2 = inflater.inflate(R.layout.customer_info, null);
		View view3 = inflater.inflate(R.layout.customer_info, null);
		ArrayList<View> viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);

		// Each list is looked up inside its own inflated page, so the shared id still yields three
		// separate ListViews.
		firstList = (ListView) view1.findViewById(R.id.customer_info_list);
		secondList = (ListView) view2.findViewById(R.id.customer_info_list);
		thirdList = (ListView) view3.findViewById(R.id.customer_info_list);
		firstList.setDividerHeight(0);
		secondList.setDividerHeight(0);
		thirdList.setDividerHeight(0);

		primaryButton.setOnClickListener(new SupplyCustomerServiceTabClickListener(this, 0));
		intermediateButton.setOnClickListener(new SupplyCustomerServiceTabClickListener(this, 1));
		highButton.setOnClickListener(new SupplyCustomerServiceTabClickListener(this, 2));
		backButton.setOnClickListener(new SupplyCustomerServiceTabClickListener(this, 3));
		pager.setOnPageChangeListener(new SupplyCustomerServicePageChangeListener(this));
		FriendsPagerAdapter adapter = new FriendsPagerAdapter(this, viewList);
		pager.setAdapter(adapter);

		pageTimer = new Timer();
		// java.util.Timer runs the task on its own background thread, not the main thread. It
		// keeps firing until cancel is called in onDestroy.
		pageTimer.schedule(new CustomerServicePollTask(this), 100, 3000);

		// 注册点击相应联系人的监听事件
		customerReceiver = new SupplyCustomerServiceReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalveren.customerChoose");
		registerReceiver(customerReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pageTimer != null) {
			// Setting the field to null after cancel means a second pass through this block does
			// not touch the cancelled timer.
			pageTimer.cancel();
			pageTimer = null;
		}

		// 取消点击相应联系人的监听事件
		unregisterReceiver(customerReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}

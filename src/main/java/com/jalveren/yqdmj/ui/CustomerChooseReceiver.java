package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.adapter.NearbyPlayerAdapter;

final class CustomerChooseReceiver extends BroadcastReceiver{
	// 该广播接收器所属的Activity
	final ForCustomerChoose activity;

	// 构造方法
	CustomerChooseReceiver(final ForCustomerChoose CustomerChoose) {
		super();
		activity = CustomerChoose;
	}

	// 供所属Activity创建实例的构造方法，byte参数不使用
	CustomerChooseReceiver(final ForCustomerChoose customerChoose, final byte unused) {
		this(customerChoose);
	}
	
	@Override
	public final void onReceive(final Context c,final Intent intent) {
		// 获取广播内含，即广播类型标识
		final int type = intent.getIntExtra("com.jalveren.customerChoose", 0);
		// A broadcast without this extra reads as type 0. Only 0x47 rebuilds the adapter from
		// ApplicationContext.applyList; other types just reuse the existing adapter.
		switch(type){
		case 0x47:
			activity.resultAdapter = new NearbyPlayerAdapter(activity,
					ApplicationContext.applyList);
			activity.resultList.setAdapter(activity.resultAdapter);
			break;
		}
		// The list refreshes only when the broadcast type equals the activity's resultTag, so an
		// adapter built above is refreshed too when resultTag is 0x47.
		if(activity.resultTag == type){
			activity.resultAdapter.notifyDataSetChanged();
		}
		
	}
}

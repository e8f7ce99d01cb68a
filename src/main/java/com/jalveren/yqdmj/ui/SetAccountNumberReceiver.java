/*
 * Opens the password screen when the account reply carries code 5 and no password is set yet;
 * other codes, or a password already set, leave the screen as it is.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;

final class SetAccountNumberReceiver
extends BroadcastReceiver {

final SetAccountNumber number;

SetAccountNumberReceiver(SetAccountNumber number){
	this.number = number;
}

// 供外部创建实例，byte 参数未使用
SetAccountNumberReceiver(SetAccountNumber number, byte ignored) {
	this(number);
}

@Override
public final void onReceive(Context context, Intent intent) {
	// 进入设置密码界面
	int acutalResult = intent.getIntExtra("com.jalveren.withAccountAndReferrer",
			0);
	if (!ApplicationContext.passwordSet
			&& acutalResult == 5) {
		Intent organizeIntent = new Intent(number, SetPassword.class);
		number.startActivity(organizeIntent);
	}
}
}

/*
 * Completes account setup on reply code 5: stores the hashed password in preferences and, with the
 * account name, in a file, copies both into the shared application state, closes this screen and
 * the account-entry screen, then shows a success toast.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.FileUtil;
import com.jalveren.mahjong.util.PreferenceStore;
import com.jalveren.mahjong.util.ToastHelper;

final class SetPasswordReceiver
extends BroadcastReceiver {

final SetPassword password;

SetPasswordReceiver(SetPassword password){
	this.password = password;
}

// 供外部创建实例，byte 参数未使用
SetPasswordReceiver(SetPassword password, byte ignored) {
	this(password);
}

@Override
public final void onReceive(Context context, Intent intent) {
	int acutalResult = intent.getIntExtra("com.jalveren.withAccountAndReferrer",
			0);
	if (acutalResult == 5) {
		PreferenceStore.savePassword(
				password.getApplicationContext(),
				password.tempPassword);
		FileUtil.saveAccount(SetAccountNumber.accountName,
				password.tempPassword);
		ApplicationContext.accountName = SetAccountNumber.accountName;
		ApplicationContext.password = password.tempPassword;
		password.finish();
		// SetAccountNumber.instance must still refer to the account screen when this reply
		// arrives.
		SetAccountNumber.instance.finish();
		ToastHelper.showToastResId(
				password.getApplicationContext(),
				R.string.toast_account_success, 1000);
	}
}
}

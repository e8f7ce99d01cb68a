/*
 * Handles the account-entry screen's buttons, hiding the soft keyboard before any button acts.
 * Next stores the typed name in the static SetAccountNumber.accountName, which the password screen
 * reads later, and queues a request only when the name passes the email check.
 */
package com.jalveren.yqdmj.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

final class SetAccountNumberClickListener implements View.OnClickListener {

	final SetAccountNumber number;

	SetAccountNumberClickListener(SetAccountNumber number) {
		this.number = number;
	}

	// 供外部创建实例，byte 参数未使用
	SetAccountNumberClickListener(SetAccountNumber number, byte ignored) {
		this(number);
	}

	@Override
	public final void onClick(View clickView) {
		View view = number.getWindow().peekDecorView();
		InputMethodManager imm = (InputMethodManager) number
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (clickView.getId()) {
		case R.id.set_account_back:// 返回
			number.finish();
			break;

		// Clearing also gives the field focus back so the user can type again at once.
		case R.id.btn_clear:// 清除
			number.accountEdit.setText("");
			number.accountEdit.setFocusable(true);
			number.accountEdit.setFocusableInTouchMode(true);
			number.accountEdit.requestFocus();
			break;

		case R.id.set_account_next:// 下一步
			SetAccountNumber.accountName = number.accountEdit.getText()
					.toString();
			if (SetAccountNumber.isValidEmail(SetAccountNumber.accountName)) {
				// Request type 0 carries the account name with an empty password string.
				ByteBuffer buffer = PacketCodec
						.buildNamedRequest(ApplicationContext.userId, 0,
								SetAccountNumber.accountName, "");
				ApplicationContext.sendQueue.add(buffer);
			} else {
				ToastHelper.showToastResId(number.getApplicationContext(),
						R.string.toast_email_error, 1000);
			}
			break;
		}
	}
}

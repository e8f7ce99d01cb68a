/*
 * Handles the password screen: back, clearing either field, and confirming. Confirming needs both
 * fields filled and equal, hashes the password into tempPassword, and queues a request with the
 * account name kept from the previous screen; the receiver reads tempPassword again when the reply
 * arrives.
 */
package com.jalveren.yqdmj.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

final class SetPasswordClickListener implements View.OnClickListener {

	final SetPassword password;

	SetPasswordClickListener(SetPassword password) {
		this.password = password;
	}

	// 供外部创建实例，byte 参数未使用
	SetPasswordClickListener(SetPassword password, byte ignored) {
		this(password);
	}

	@Override
	public final void onClick(View clickView) {
		View view = password.getWindow().peekDecorView();
		InputMethodManager imm = (InputMethodManager) password.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (clickView.getId()) {
		case R.id.set_password_previous:// 返回
			password.finish();
			break;

		case R.id.btn_clear_up:// 清除上边
			password.upPasswordEdit.setText("");
			password.upPasswordEdit.setFocusable(true);
			password.upPasswordEdit.setFocusableInTouchMode(true);
			password.upPasswordEdit.requestFocus();
			break;

		case R.id.btn_clear_down:// 清除下边
			password.downPasswordEdit.setText("");
			password.downPasswordEdit.setFocusable(true);
			password.downPasswordEdit.setFocusableInTouchMode(true);
			password.downPasswordEdit.requestFocus();
			break;

		case R.id.set_password_ok:// 确定
			int typeAccount = SetAccountNumber.accountName.indexOf("@");
			password.pendingPassword = password.upPasswordEdit.getText()
					.toString();// 等待确认密码
			password.confirmedPassword = password.downPasswordEdit.getText()
					.toString();// 输入确认密码
			// An empty field shows one toast and mismatched fields another; neither sends
			// anything.
			if (!TextUtils.isEmpty(password.confirmedPassword)
					&& !TextUtils.isEmpty(password.pendingPassword)) {
				if (password.pendingPassword
						.equals(password.confirmedPassword)) {
					// tempPassword must be set before the request is queued, since the success
					// reply saves this value.
					password.tempPassword = new Md5Hasher().md5(password.confirmedPassword);
					if (typeAccount == -1) {
						// 以手机号注册
						ByteBuffer buffer = PacketCodec
								.buildNamedRequest(
										ApplicationContext.userId,
										3,
										SetAccountNumber.accountName,
										password.tempPassword);
						ApplicationContext.sendQueue.add(buffer);
					} else {
						// 以邮箱号注册
						ByteBuffer buffer = PacketCodec
								.buildNamedRequest(
										ApplicationContext.userId,
										1,
										SetAccountNumber.accountName,
										password.tempPassword);
						ApplicationContext.sendQueue.add(buffer);
					}
				} else {
					ToastHelper
							.showToastResId(
									password.getApplicationContext(),
									R.string.toast_password_double,
									1000);
				}
			} else {
				ToastHelper.showToastResId(password.getApplicationContext(),
						R.string.app_pwd_again_fail5,
						1000);
			}
			break;
		}
	}
}

/*
 * Handles the referrer screen: back, help, and submitting a code. A code is queued for the server
 * only if it is non-empty, at most ten characters, parses as an int and differs from the user's
 * own id; each rejection shows a toast and sends nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public final class ReferrerClickListener implements View.OnClickListener {

	final Referrer referrer;

	public ReferrerClickListener(Referrer referrer) {
		this.referrer = referrer;
	}

	@Override
	public final void onClick(View clickView) {
		Intent intent = null;
		switch (clickView.getId()) {
		case R.id.btn_back:
			referrer.finish();
			break;
		case R.id.btn_done:
			String codeString = referrer.referrerInput.getText().toString();
			if (!TextUtils.isEmpty(codeString)) {
				// Ten digits can still exceed int range, e.g. "9999999999", so parseInt's
				// exception acts as the second range check.
				if (codeString.length() > 10) {
					ToastHelper.showToastResId(referrer.getApplicationContext(),
							R.string.toast_referrer_wrong, 1000);
					return;
				}
				try {
					ApplicationContext.referrerId = (long) Integer
							.parseInt(codeString);
				} catch (NumberFormatException e) {
					// 超出整数范围或不是数字
					ToastHelper.showToastResId(referrer.getApplicationContext(),
							R.string.toast_referrer_wrong, 1000);
					return;
				}
				// The long is narrowed back to int for the comparison and the packet, which loses
				// nothing since it came from an int.
				if ((int) ApplicationContext.referrerId == ApplicationContext.userId) {
					ToastHelper.showToastResId(referrer.getApplicationContext(),
							R.string.toast_referrer_no_myself, 1000);
				} else {
					ByteBuffer buffer = PacketCodec
							.buildStringIntRequest(referrer.referrerCode,
									(int) ApplicationContext.referrerId);
					ApplicationContext.sendQueue.add(buffer);
					// Loading stays shown until the referrer receiver handles a reply.
					referrer.showLoading();
				}
			} else {
				ToastHelper.showToastResId(referrer.getApplicationContext(),
						R.string.toast_referrer_empty, 1000);
			}
			break;
		case R.id.referrer_help:
			intent = new Intent(referrer, HowReferrerPerson.class);
			referrer.startActivity(intent);
			break;
		}
	}
}

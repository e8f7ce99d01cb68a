/*
 * Dispatches ThanksObjects button clicks by view id.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

import java.nio.ByteBuffer;

// 答谢界面按钮监听：返回、发送答谢私信给送礼人、清空
final class ThanksClickListener implements View.OnClickListener {
	final ThanksObjects thanks;

	ThanksClickListener(ThanksObjects thanks) {
		this.thanks = thanks;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			thanks.finish();
			break;
		case R.id.btn_send:
			String value = thanks.thanksEdit.getText().toString().trim();
			// Text that is empty after trimming sends nothing and leaves the screen open.
			if (value.length() > 0) {
				ByteBuffer packet = PacketCodec.buildLongStringRequest(ApplicationContext.thanksPlayerId, value);
				// The packet is only added to ApplicationContext.sendQueue; the screen closes
				// without waiting for it to go out.
				ApplicationContext.sendQueue.add(packet);
				thanks.finish();
			}
			break;
		case R.id.btn_clear:
			thanks.thanksEdit.setText("");
			break;
		default:
			break;
		}
	}
}

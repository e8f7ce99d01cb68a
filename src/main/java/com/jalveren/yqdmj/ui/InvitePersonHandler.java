/*
 * Applies messages to the invite screen on the handler's thread. 69922 refreshes the adapter only
 * if it exists. 628993 from InvitePersonStatusTask shows the disconnect banner, and 628994 hides
 * it and restores the reconnect button and progress bar.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class InvitePersonHandler extends Handler {

	final InvitePerson person;
	
	InvitePersonHandler(InvitePerson person) {
		super();
		this.person = person;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 69922:
				if (person.adapter != null)
					person.adapter.notifyDataSetChanged();
				break;
			case 628993:
				// 断线，显示断线提示
				person.breaklineLayout.setVisibility(View.VISIBLE);
				break;
			case 628994:
				// 连接正常
				person.breaklineLayout.setVisibility(View.GONE);
				person.reconnectButton.setVisibility(View.VISIBLE);
				person.breaklineBar.setVisibility(View.GONE);
				break;
		}
	}
	
}

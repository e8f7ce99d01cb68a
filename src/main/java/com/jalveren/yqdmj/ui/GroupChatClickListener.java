/*
 * Handles the group chat screen's disconnect-banner buttons. Reconnect hides the buttons, shows a
 * progress bar, asks the bound service to reconnect and schedules GroupChatReconnectRunnable. The
 * other button opens DisconnectDetails.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

public final class GroupChatClickListener implements View.OnClickListener {

	final GroupChat chat;

	public GroupChatClickListener(GroupChat chat) {
		super();
		this.chat = chat;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_reconnected:
			chat.reconnectButton.setVisibility(View.GONE);
			chat.lookBreaklineButton.setVisibility(View.INVISIBLE);
			chat.breaklineBar.setVisibility(View.VISIBLE);
			ApplicationContext.bindService.reconnect();
			// The runnable restores the buttons after 10 s, regardless of the reconnect result.
			new Handler().postDelayed(new GroupChatReconnectRunnable(this),
					10 * 1000);
			break;
		case R.id.network_look_breakline:
			Intent disconnectDetails = new Intent(chat,
					DisconnectDetails.class);
			chat.startActivity(disconnectDetails);
			break;
		}
	}

}

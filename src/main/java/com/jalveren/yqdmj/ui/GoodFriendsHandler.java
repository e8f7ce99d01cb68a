/*
 * Applies connection-state messages posted by GoodFriendsStatusTask to the friends screen, on the
 * handler's thread. 628997 shows the disconnect banner. 628998 hides it and restores the reconnect
 * button and progress bar.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GoodFriendsHandler extends Handler {

	final GoodFriends friends;
	
	GoodFriendsHandler(GoodFriends friends) {
		this.friends = friends;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 628997:
				// 断线，显示断线提示
				friends.breaklineLayout.setVisibility(View.VISIBLE);
				break;
			case 628998:
				// 连接正常
				friends.breaklineLayout.setVisibility(View.GONE);
				friends.reconnectButton.setVisibility(View.VISIBLE);
				friends.breaklineBar.setVisibility(View.GONE);
				break;
		}
	}
	
}

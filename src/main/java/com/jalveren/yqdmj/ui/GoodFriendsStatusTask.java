/*
 * Timer task that checks the bound service's connection state. It posts 628998 to the friends
 * screen's refreshHandler when the state is GsWorking, and 628997 otherwise. Routing through the
 * handler makes the view changes run on the handler's thread, not the timer thread.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;

import java.util.TimerTask;

final class GoodFriendsStatusTask extends TimerTask {

	final GoodFriends friends;
	
	GoodFriendsStatusTask(GoodFriends friends) {
		this.friends = friends;
	}
	
	@Override
	public void run() {
		if (BindService.state == ConnectionState.GsWorking) {
			// 连接正常
			Message message = new Message();
			message.what = 628998;
			friends.refreshHandler.sendMessage(message);
		} else {
			// 断线
			Message message = new Message();
			message.what = 628997;
			friends.refreshHandler.sendMessage(message);
		}
	}

}

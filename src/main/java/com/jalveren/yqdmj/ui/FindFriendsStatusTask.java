/*
 * Timer task that checks BindService.state. When it is not GsWorking, the task posts 628995 and
 * calls dismissLoading; otherwise it posts 628996. View changes go through messageHandler because
 * a TimerTask runs on the Timer's own thread.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;

import java.util.TimerTask;

final class FindFriendsStatusTask extends TimerTask {

	final FindFriends findFriends;

	FindFriendsStatusTask(FindFriends findfriends) {
		super();
		this.findFriends = findfriends;
	}

	@Override
	public final void run() {
		if (BindService.state != ConnectionState.GsWorking) {
			Message message = new Message();
			message.what = 628995;
			findFriends.messageHandler.sendMessage(message);
			findFriends.dismissLoading();
		} else {
			Message message = new Message();
			message.what = 628996;
			findFriends.messageHandler.sendMessage(message);
		}
	}
}

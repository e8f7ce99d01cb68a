/*
 * Timer task that posts 628998 to the chat screen's handler when the bound service's state is
 * GsWorking, and 628997 otherwise. The banner changes therefore run on the handler's thread.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;

import java.util.TimerTask;

final class GroupChatStatusTask extends TimerTask {

	final GroupChat chat;
	
	GroupChatStatusTask(GroupChat chat) {
		this.chat = chat;
	}
	
	@Override
	public void run() {
		if (BindService.state == ConnectionState.GsWorking) {
			// 连接正常
			Message message = new Message();
			message.what = 628998;
			chat.handler.sendMessage(message);
		} else {
			// 断线
			Message message = new Message();
			message.what = 628997;
			chat.handler.sendMessage(message);
		}
	}

}

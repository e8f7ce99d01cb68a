/*
 * Timer task that posts 628994 to the invite screen's handler when the bound service's state is
 * GsWorking, and 628993 otherwise. These codes differ from the other screens' 628998 and 628997
 * and match InvitePersonHandler.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;

import java.util.TimerTask;

final class InvitePersonStatusTask extends TimerTask {

	final InvitePerson person;
	
	InvitePersonStatusTask(InvitePerson person) {
		super();
		this.person = person;
	}
	
	@Override
	public void run() {
		if (BindService.state == ConnectionState.GsWorking) {
			// 连接正常
			Message message = new Message();
			message.what = 628994;
			person.handler.sendMessage(message);
		} else {
			// 断线
			Message message = new Message();
			message.what = 628993;
			person.handler.sendMessage(message);
		}
	}

}

/*
 * Timer tick that watches BindService.state. While the state is not GsWorking, table.count grows,
 * and from the second failing tick on, each tick posts 629001 so the handler shows the reconnect
 * dialog. Once the state is GsWorking, the count resets and 629008 is posted to dismiss it.
 */
package com.jalveren.mahjong.game;

import android.os.Message;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;

import java.util.TimerTask;

final class TableTimerTask extends TimerTask {
	final Open_Table table;

	TableTimerTask(Open_Table table) {
		this.table = table;
	}

	public final void run() {
		if (BindService.state != ConnectionState.GsWorking) {
			this.table.count += 1;
			// count must exceed 1, so a single failing tick never shows the dialog.
			if (this.table.count > 1) {
				Message reconnectMessage = new Message();
				reconnectMessage.what = 629001;
				// TimerTask runs on the Timer's own thread, so the dialog work is posted to the
				// static handler rather than done here.
				Open_Table.handler.sendMessage(reconnectMessage);
			}
		}

		else {
			this.table.count = 0;
			Message connectedMessage = new Message();
			connectedMessage.what = 629008;
			Open_Table.handler.sendMessage(connectedMessage);
		}

	}

}

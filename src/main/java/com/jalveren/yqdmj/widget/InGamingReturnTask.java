/*
 * Moves from the in-game wait to the Open_Table screen. It starts Open_Table, cancels the pending
 * timeoutTask so it cannot fire after the switch, finishes the progress screen, and closes any
 * open SupplyCustomerService, SupplyUserInfo and ChooseVIPRoom activities through ActivityStack.
 */
package com.jalveren.yqdmj.widget;

import android.content.Intent;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.game.Open_Table;
import com.jalveren.yqdmj.ui.ChooseVIPRoom;
import com.jalveren.yqdmj.ui.SupplyCustomerService;
import com.jalveren.yqdmj.ui.SupplyUserInfo;

final class InGamingReturnTask implements Runnable {
	final InGamingProgress progress;

	InGamingReturnTask(InGamingProgress progress) {
		this.progress = progress;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(this.progress, Open_Table.class);
		this.progress.startActivity(intent);
		this.progress.handler.removeCallbacks(this.progress.timeoutTask);
		this.progress.finish();
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(SupplyCustomerService.class);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(SupplyUserInfo.class);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(ChooseVIPRoom.class);
	}
}

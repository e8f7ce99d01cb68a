/*
 * Ends the in-game wait with a toast. It first cancels the pending timeoutTask on the progress
 * handler so it cannot also fire, then closes every InGamingProgress activity through
 * ActivityStack.
 */
package com.jalveren.yqdmj.widget;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

final class InGamingExitTask implements Runnable {
	final InGamingProgress progress;

	InGamingExitTask(InGamingProgress progress) {
		this.progress = progress;
	}

	@Override
	public final void run() {
		ToastHelper.showToastResId(this.progress.getApplicationContext(), R.string.toast_in_game_past,
				1000);

		this.progress.handler.removeCallbacks(this.progress.timeoutTask);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(InGamingProgress.class);
	}
}

/*
 * Posted after a save without changes; it sends 39319 so the handler shows success and closes the
 * screen.
 */
package com.jalveren.yqdmj.ui;

import android.os.Message;

final class SaveDelayedRunnable implements Runnable {
	
	final MyselfEditClickListener owner;

	SaveDelayedRunnable(MyselfEditClickListener myselfEditClickListener) {
		this.owner = myselfEditClickListener;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 39319;
		owner.edit.resultHandler.sendMessage(message);
	}
}

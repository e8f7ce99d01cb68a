package com.jalveren.yqdmj.widget;

import com.jalveren.mahjong.game.GameBitmaps;

/**
 * Loads the table's shared bitmaps off the UI thread while the progress screen animates.
 */
final class InGamingLoadingTask implements Runnable {
	final InGamingProgress progress;

	InGamingLoadingTask(InGamingProgress progress) {
		this.progress = progress;
	}

	@Override
	public final void run() {
		GameBitmaps.load(this.progress.getApplicationContext());
	}
}

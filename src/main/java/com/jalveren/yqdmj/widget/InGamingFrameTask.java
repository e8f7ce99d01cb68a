package com.jalveren.yqdmj.widget;

/**
 * Runs on the UI thread: shows the current dice frame.
 */
final class InGamingFrameTask implements Runnable {
	final InGamingAnimationTask task;

	InGamingFrameTask(InGamingAnimationTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		InGamingProgress progress = this.task.progress;
		progress.diceView.setImageBitmap(progress.diceFrames[progress.progressStep]);
	}
}

package com.jalveren.yqdmj.widget;

/**
 * Runs on the UI thread: shows the current countdown frame.
 */
final class InGamingRedrawTask implements Runnable {
	final InGamingAnimationTask task;

	InGamingRedrawTask(InGamingAnimationTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		InGamingProgress progress = this.task.progress;
		progress.pointView.setImageBitmap(progress.pointFrames[progress.frameCounter]);
	}
}

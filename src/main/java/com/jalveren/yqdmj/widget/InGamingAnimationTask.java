/*
 * Drives the in-game progress animation on the calling thread, which it blocks with sleeps: after
 * 500 ms it loops while progress.running is true. Every 150 ms it posts a frame task to diceView
 * and a redraw task to pointView, both built with this task. Between posts it advances the shared
 * counters progressStep (0 to 15) and frameCounter (0 to 3).
 */
package com.jalveren.yqdmj.widget;

final class InGamingAnimationTask implements Runnable {
	final InGamingProgress progress;

	InGamingAnimationTask(InGamingProgress progress) {
		this.progress = progress;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while (this.progress.running) {
			this.progress.diceView.post(new InGamingFrameTask(this));
			this.progress.progressStep = this.progress.progressStep + 1;
			// Wraps after 16 steps: at 15 the increment gives 16, which resets to 0.
			if (this.progress.progressStep >= 16) {
				this.progress.progressStep = 0;
			}
			this.progress.pointView.post(new InGamingRedrawTask(this));
			this.progress.frameCounter = (this.progress.frameCounter + 1);
			if (this.progress.frameCounter >= 4) {
				this.progress.frameCounter = 0;
			}
			try {
				Thread.sleep(150L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Lazily starts one process-wide HandlerThread named daemon and one Timer named timer, each
 * created once under the class lock; VideoClient and ResendQueue run their handlers on this
 * looper.
 */
package com.lorlator.mobile.video.engine;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.Timer;

public final class SharedThreads {
	private static HandlerThread thread = new HandlerThread("daemon");
	private static boolean started;

	private static Timer timer;

	public static synchronized Looper getLooper() {
		if (!started) {
			thread.start();
			started = true;
		}
		return thread.getLooper();
	}

	public static synchronized Timer getTimer() {
		if (timer == null)
			timer = new Timer("timer");
		return timer;
	}
}

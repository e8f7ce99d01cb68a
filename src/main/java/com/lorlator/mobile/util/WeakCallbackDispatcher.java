/*
 * Holds observers through weak references, so registering an object does not keep it alive.
 * dispatch posts a DispatchTask to a Handler on the SharedThreads looper, so callbacks run later
 * on that looper's thread, not on the caller's thread.
 */
package com.lorlator.mobile.util;

import android.os.Handler;

import com.lorlator.mobile.video.engine.SharedThreads;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public final class WeakCallbackDispatcher {
	LinkedList observers = new LinkedList();
	private Handler queue = null;

	public WeakCallbackDispatcher() {
		this.queue = new Handler(SharedThreads.getLooper());
	}

	public final void register(Object handler) {
		synchronized (this.observers) {
			this.observers.add(new WeakReference(handler));
		}
	}

	public final void dispatch(ItemCallback command) {
		this.queue.post(new DispatchTask(this, command));
	}
}

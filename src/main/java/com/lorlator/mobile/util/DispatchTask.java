/*
 * Runnable that walks a WeakCallbackDispatcher's observer list under that list's lock and passes
 * each observer that is still reachable to the stored ItemCallback; collected ones are skipped but
 * stay in the list.
 */
package com.lorlator.mobile.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class DispatchTask implements Runnable {
	final ItemCallback callback;
	final WeakCallbackDispatcher outer;

	DispatchTask(WeakCallbackDispatcher dispatcher, ItemCallback callback) {
		this.outer = dispatcher;
		this.callback = callback;
	}

	@Override
	public final void run() {
		synchronized (this.outer.observers) {
			Iterator iterator = this.outer.observers.iterator();
			while (iterator.hasNext()) {
				WeakReference o = (WeakReference) iterator.next();
				if (o.get() != null) {
					this.callback.onItem(o.get());
				}
			}
		}
	}
}

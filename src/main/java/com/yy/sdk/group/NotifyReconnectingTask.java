/*
 * Posted when an established call moves to RECONNECTING. It calls onDisconnected on each
 * registered listener while holding the set's lock, so adds and removes wait until delivery ends.
 */
package com.yy.sdk.group;

import com.yy.sdk.callfacade.CallEventListener;

import java.util.HashSet;
import java.util.Iterator;

final class NotifyReconnectingTask implements Runnable {
    final GroupCall owner;

    NotifyReconnectingTask(GroupCall owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        HashSet soListeners = this.owner.listeners;
        synchronized (soListeners) {
            Iterator oitr = soListeners.iterator();
            while (oitr.hasNext()) {
                ((CallEventListener) oitr.next()).onDisconnected();
            }
        }
    }
}

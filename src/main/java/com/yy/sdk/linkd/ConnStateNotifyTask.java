/*
 * Delivers one connection-state value to the manager's state listeners, and runs on the main
 * looper after setConnState posts it.
 */
package com.yy.sdk.linkd;

import java.util.ArrayList;
import java.util.Iterator;

final class ConnStateNotifyTask implements Runnable {
    final LinkdManager manager;
    final int state;

    ConnStateNotifyTask(LinkdManager linkdManager, int connectState) {
        this.manager = linkdManager;
        this.state = connectState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A copy is iterated so that listeners can be added or removed during callbacks, and the
        // contains check skips any listener removed after the copy was taken.
        ArrayList listeners = new ArrayList();
        listeners.addAll(this.manager.connStatListeners);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ConnStatListener l = (ConnStatListener) it.next();
            if (this.manager.connStatListeners.contains(l)) {
                l.onConnStatChanged(this.state);
            }
        }
    }
}

/*
 * ItemCallback that calls onVSDisconnected on each item; an item that is not a
 * ConnectStateListener makes the cast throw ClassCastException.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.ItemCallback;

final class ReleaseCallback implements ItemCallback {
    final ConnectionManager owner;

    ReleaseCallback(ConnectionManager connectionManager) {
        super();
        this.owner = connectionManager;
    }
    
    @Override
    public final void onItem(Object o) {
        ((ConnectStateListener)o).onVSDisconnected();
    }
}

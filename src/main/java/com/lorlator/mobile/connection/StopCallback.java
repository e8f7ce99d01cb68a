/*
 * ItemCallback that calls onVSConnected on each item; an item that is not a ConnectStateListener
 * makes the cast throw ClassCastException.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.ItemCallback;

final class StopCallback implements ItemCallback {
    final ConnectionManager owner;

    StopCallback(ConnectionManager connectionmanager) {
    	super();
        this.owner = connectionmanager;
    }
    
    @Override
    public final void onItem(Object o) {
        ((ConnectStateListener)o).onVSConnected();
    }
}

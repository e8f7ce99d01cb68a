package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.ItemCallback;

/**
 * Calls onVSReconnecting on each item. Items of any other type throw ClassCastException.
 */
final class FinishCallback implements ItemCallback {
    final ConnectionManager owner;

    FinishCallback(ConnectionManager connectionmanager) {
    	super();
        this.owner = connectionmanager;
    }
    
    @Override
    public final void onItem(Object o) {
        ((ConnectStateListener)o).onVSReconnecting();
    }
}

/*
 * ItemCallback that calls onRequestRegetVS on each item; an item that is not a
 * ConnectStateListener makes the cast throw ClassCastException.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.ItemCallback;

final class ResetCallback implements ItemCallback {
    final ConnectionManager owner;

    ResetCallback(ConnectionManager connectionmanager) {
    	super();
        this.owner = connectionmanager;
    }
    
    @Override
    public final void onItem(Object o) {
        ((ConnectStateListener)o).onRequestRegetVS();
    }
}

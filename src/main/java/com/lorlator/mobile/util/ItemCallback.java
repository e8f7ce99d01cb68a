/*
 * Receives one object per call; DispatchTask passes each reachable weakly held observer to onItem.
 */
package com.lorlator.mobile.util;

public interface ItemCallback {
	void onItem(Object obj);
}

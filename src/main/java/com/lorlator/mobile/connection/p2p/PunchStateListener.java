/*
 * A pair of notifications, with no arguments, for a start and a stop.
 */
package com.lorlator.mobile.connection.p2p;

public interface PunchStateListener {
    void onStart();

    void onStop();
}

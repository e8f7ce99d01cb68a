/*
 * Outcomes a HolePuncher reports; localFailure is true for socket errors and exhausted local
 * retries.
 */
package com.lorlator.mobile.connection.p2p;

public interface PunchCallback {
    boolean canUseP2pLink(HolePuncher holePuncher);

    void onPunchConnected(HolePuncher holePuncher);

    void onPunchFinished(HolePuncher holePuncher, boolean localFailure);

    void onPunchReset();
}

/*
 * Callbacks to the punch owner; onChannelReady receives the connected peer channel.
 */
package com.lorlator.mobile.video.p2p.modified;

import com.lorlator.mobile.video.network.P2pChannel;

public interface PunchListener
{
    public void onBothConnected();

    public void onChannelReady(P2pChannel channel);
}

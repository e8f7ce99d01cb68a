/*
 * Timeout task that, once its given delay expires, reports an error for its link to the link
 * callback, passing true.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.TimeoutTask;

final class ReconnectTask extends TimeoutTask {
    final UdpLink link;

    ReconnectTask(UdpLink link, long timeout)
    {
        super(timeout);
        this.link = link;
    }

    @Override
    public final void onTimeout()
    {
        link.linkCallback.onLinkError(link, true);
    }
}

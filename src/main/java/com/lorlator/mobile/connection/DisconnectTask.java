/*
 * Reports a broken media link from the transport's timer. When it fires, it logs the link's label
 * and calls the link's SessionListener.onLinkBreak; MediaLink.onClose queues it with a zero
 * timeout rather than notifying directly.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

final class DisconnectTask extends TimeoutTask {
    final MediaLink link;
    DisconnectTask(MediaLink link) {
        super(0);
        this.link = link;
    }

    @Override
    public final void onTimeout() {
        Logger.error("yy-audio", "[medialink]on error!!!, notify disconnect:" + link.label);
        this.link.linkCallback.onLinkBreak(this.link);
    }
}

/*
 * Probe run on one PortChooser thread: it connects a socket to one port and sends a check, and the
 * first probe to succeed claims the chooser.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.NetworkAddress;

final class PortProbeRunnable implements Runnable {
    private static final boolean assertionsOff = !PortChooser.class.desiredAssertionStatus();
    final PortChooser chooser;
    private NetworkAddress socket;

    public PortProbeRunnable(PortChooser chooser, NetworkAddress socket)
    {
        this.chooser = chooser;
        // With assertions enabled for PortChooser, a null socket fails here at construction rather
        // than later in run.
        if ((!assertionsOff) && (socket == null))
            throw new AssertionError();
        this.socket = socket;
    }

    @Override
    public final void run()
    {
        if ((this.socket.connect()) && (this.socket.sendCheck()))
            synchronized (this.chooser.lock)
            {
                // The first success cancels the timeout and reports its socket. A later success
                // finds connected already set and disconnects its own socket, so only the winning
                // socket is handed on.
                this.chooser.cancelTimeout();
                if (!this.chooser.connected)
                {
                    this.chooser.connected = true;
                    this.chooser.callback.onPortSelected(this.socket, this.chooser.port);
                }
                else
                {
                    this.socket.disconnect();
                }
            }
    }
}

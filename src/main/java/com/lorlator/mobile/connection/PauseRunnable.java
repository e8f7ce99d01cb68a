/*
 * Runnable wrapper that calls onDisconnect on the chooser's listener.
 */
package com.lorlator.mobile.connection;

final class PauseRunnable implements Runnable {
    final ConnectChooser manager;

    PauseRunnable(ConnectChooser manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        this.manager.listener.onDisconnect();
    }
}

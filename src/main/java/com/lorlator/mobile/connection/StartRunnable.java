/*
 * Runnable wrapper that calls onConnect on the chooser's listener.
 */
package com.lorlator.mobile.connection;

final class StartRunnable implements Runnable {
    final ConnectChooser manager;

    StartRunnable(ConnectChooser manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        this.manager.listener.onConnect();
    }
}

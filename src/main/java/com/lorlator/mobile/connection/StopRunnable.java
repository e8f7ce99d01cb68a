/*
 * Runnable wrapper that calls onRetry on the chooser's listener.
 */
package com.lorlator.mobile.connection;

final class StopRunnable implements Runnable {
    final ConnectChooser manager;

    StopRunnable(ConnectChooser manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        this.manager.listener.onRetry();
    }
}

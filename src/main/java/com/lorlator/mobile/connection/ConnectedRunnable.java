/*
 * Runnable wrapper that calls the chooser's doStartChoose with true.
 */
package com.lorlator.mobile.connection;

final class ConnectedRunnable implements Runnable {
    final ConnectChooser manager;

    ConnectedRunnable(ConnectChooser manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        this.manager.doStartChoose(true);
    }
}

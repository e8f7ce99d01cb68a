/*
 * Runnable wrapper that calls the chooser's doStartChoose with false.
 */
package com.lorlator.mobile.connection;

final class FailedRunnable implements Runnable {
    final ConnectChooser manager;

    FailedRunnable(ConnectChooser manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        this.manager.doStartChoose(false);
    }
}

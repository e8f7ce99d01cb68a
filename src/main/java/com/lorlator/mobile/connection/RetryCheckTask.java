/*
 * Timer task that calls notifyFailed on the chooser only if no primary link is set when it fires.
 */
package com.lorlator.mobile.connection;

import java.util.TimerTask;

final class RetryCheckTask extends TimerTask {
    final ConnectChooser manager;

    RetryCheckTask(ConnectChooser manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        if (this.manager.primaryLink == null)
            this.manager.notifyFailed();
    }
}

/*
 * Built with timeout 3000; when it fires it calls the watcher's ReGetListener and clears the
 * watcher's retryTask.
 */
package com.lorlator.mobile.audio;

import com.lorlator.mobile.video.network.TimeoutTask;

final class RetryTask extends TimeoutTask {
    final NetworkWatcher owner;

    RetryTask(NetworkWatcher owner) {
        super(3000);
        this.owner = owner;
    }

    @Override
    public void onTimeout() {
        if (owner.listener != null) {
            owner.listener.onReGet();
            owner.retryTask = null;
        }
    }
}

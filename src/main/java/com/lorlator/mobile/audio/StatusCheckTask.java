/*
 * Periodic check on AudioEngine's status thread: updates RS receive state, checks network quality
 * only while RS receive is closed, then reposts itself after 5000 ms as long as the handler is
 * set.
 */
package com.lorlator.mobile.audio;

final class StatusCheckTask implements Runnable {
    final AudioEngine owner;

    StatusCheckTask(AudioEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean isRsOpen = AudioEngine.updateRsOpen(owner);
        if (!isRsOpen) {
            AudioEngine.checkNetworkState(owner);
        }
        if (owner.statusHandler != null) {
            owner.statusHandler.postDelayed(owner.statusCheckTask, 5000);
        }
    }
}

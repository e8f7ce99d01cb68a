/*
 * Forwards timed tasks to the owner's looper thread. While there is no looper, before connect2 or
 * after disconnect, adding or removing only logs an error, so the task is dropped or left as it
 * is.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.NetworkTaskRegistry;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

final class TaskScheduler implements NetworkTaskRegistry {
    final MediaClient owner;

    TaskScheduler(MediaClient client) {
        this.owner = client;
    }

    @Override
    public final void addTask(TimeoutTask runnable) {
        if (this.owner.mediaThread != null) {
            this.owner.mediaThread.add(runnable);
        } else {
            Logger.error("acme-audio", "[mediaclient]no looper yet, post task failed:" + runnable);
        }
    }

    @Override
    public final void removeTask(TimeoutTask runnable) {
        if (this.owner.mediaThread != null) {
            Logger.debug("acme-audio", "[mediaclient]a timer task removed:" + runnable);
            this.owner.mediaThread.remove(runnable);
        } else {
            Logger.error("acme-audio", "[mediaclient]no looper yet, remove task failed:" + runnable);
        }
    }
}

package com.lorlator.mobile.audio;

import com.lorlator.mobile.video.network.TimeoutTask;

/**
 * Schedules and cancels timeout tasks.
 */
public interface NetworkTaskRegistry {
    /**
     * Schedule a task.
     *
     * @param task the task to schedule
     */
    void addTask(TimeoutTask task);

    /**
     * Cancel a scheduled task.
     *
     * @param task the task to cancel
     */
    void removeTask(TimeoutTask task);
}

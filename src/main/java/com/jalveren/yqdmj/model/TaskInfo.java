/*
 * Holds a task's name, progress and reward. Progress is a bare int with no target stored beside
 * it, so completion cannot be judged from this object alone.
 */
package com.jalveren.yqdmj.model;

public final class TaskInfo {
    private String taskName;

    private int taskProgress;
    private int taskReward;

    public final String getTaskName() {
        return this.taskName;
    }

    public final void setTaskName(String str) {
        this.taskName = str;
    }

    public final int getTaskProgress() {
        return this.taskProgress;
    }

    public final void setTaskProgress(int i) {
        this.taskProgress = i;
    }

    public final int getTaskReward() {
        return this.taskReward;
    }

    public final void setTaskReward(int i) {
        this.taskReward = i;
    }
}

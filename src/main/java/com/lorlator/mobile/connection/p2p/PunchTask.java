/*
 * Unit of puncher work, run once per tick while active; after deactivate it is removed on the next
 * tick.
 */
package com.lorlator.mobile.connection.p2p;

public abstract class PunchTask {
    protected volatile boolean active = true;

    public final boolean isActive() {
        return this.active;
    }

    public final void deactivate() {
        this.active = false;
    }

    public abstract void runPunch(HolePuncher puncher);
}

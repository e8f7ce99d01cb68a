/*
 * TimerTask that calls its holder's release once the delay set by releaseDelayed has passed.
 */
package com.yy.sdk.power;

import java.util.TimerTask;

final class WakeLockReleaseTask extends TimerTask {
    final WakeLockHolder holder; 
    
    WakeLockReleaseTask(WakeLockHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public final void run() {
        holder.release();
    }
}

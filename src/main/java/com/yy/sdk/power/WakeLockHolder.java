/*
 * Wraps one PowerManager.WakeLock so that acquire and release are guarded both by a local held
 * flag and by the lock's own isHeld. It also adds a 10-second delayed release that runs on the
 * shared daemon Timer. An explicit release cancels any pending delayed release, and a new delayed
 * release replaces the old one. When DebugLog is enabled, a static map shared by all holders
 * records each held lock and dumps them all whenever two or more are held at once.
 */
package com.yy.sdk.power;

import android.os.PowerManager;

import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

/***
 * 给   {@link PowerManager.WakeLock} 加一层wrapper, 
 * 以便在疑似泄漏时dump出调试信息
 *
 */
public final class WakeLockHolder{

    private PowerManager.WakeLock wakeLock;
    private String tag;
	private boolean held;
	/**
	 * Shared across instances and guarded by its own monitor. Keys are identity hash codes of the
	 * wakelocks; values are the tag plus the lock's text.
	 */
	private static HashMap  activeLocks = new HashMap();
	/** Delayed release scheduled by releaseDelayed(), if any. */
	private WakeLockReleaseTask pendingRelease;

	public WakeLockHolder(PowerManager.WakeLock wakeLock, String sTag){
        this.wakeLock = wakeLock;
        this.tag = sTag;
        this.held = false;
        Logger.debug("lorlator-svc", "[wakelock]created : "+ wakeLock);
	}
    
    /**
     * 如果wakeLock还没有被hold, 就执行hold操作; 调试模式下记录当前持有的wakelock, 同时持有多个时打印出来
     */
	public synchronized void acquire(){
	    // Either check is enough to skip, so a lock already held outside this wrapper is not
	    // acquired again.
	    if (held || wakeLock.isHeld()) {
	        return;
	    }
        wakeLock.acquire();
        held = true;
        if (DebugLog.enabled) {
            synchronized (activeLocks) {
                int addr = System.identityHashCode(wakeLock);
                activeLocks.put(addr, tag + wakeLock.toString());
                // A size of two or more means another holder's lock is still recorded as held, so
                // every entry is dumped.
                if (activeLocks.size() >= 2) {
                    StringBuilder trace = new StringBuilder();
                    trace.append("dumping wakelocks for suspected leak:\n");
                    Iterator iter = activeLocks.values().iterator();
                    while (iter.hasNext()) {
                        trace.append(((String) iter.next()) + "\n");
                    }
                    DebugLog.log("wakelock", trace.toString());
                }
            }
        }
        Logger.debug("lorlator-svc", "[wakelock]acquired : "+ wakeLock);
	}
	
    /**
     * 如果wakeLock此时已经被hold了, 就执行unhold操作; 调试模式下同时将其从记录中清除. 
     */
    public synchronized void release() {
        // This runs before the held check, so even a call that releases nothing clears a pending
        // delayed release. When the delayed task itself calls this, it cancels and clears its own
        // reference.
        if (pendingRelease != null) {
            pendingRelease.cancel();
            pendingRelease = null;
        }
        if (!held || !wakeLock.isHeld()) {
            return;
        }
        wakeLock.release();
        held = false;
        if (DebugLog.enabled) {
            synchronized (activeLocks) {
                synchronized (activeLocks) {
                    int addr = System.identityHashCode(wakeLock);
                    activeLocks.remove(addr);
                }
            }
        }
        Logger.debug("lorlator-svc", "[wakelock]released : "+ wakeLock);
    }
	
	/**
	 * 创建一个定时任务, 在10s之后释放wakelock
	 */
	public synchronized void releaseDelayed() {
        if (!held || !wakeLock.isHeld()) {
            return;
        }
        Logger.debug("lorlator-svc", "[wakelock]delay release in 10000ms :"+ wakeLock);
	    if (pendingRelease != null) {
	        pendingRelease.cancel();
	    }
	    // A cancelled TimerTask cannot be scheduled again, so each delayed release uses a new
	    // task. Cancelling the previous one means only the latest 10 s timer fires.
	    pendingRelease = new WakeLockReleaseTask(this);
	    DaemonThreads.getTimer().schedule(pendingRelease, 10000);
	}

}

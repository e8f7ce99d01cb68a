/*
 * Drives automatic reconnection with exponential backoff. scheduleReconnect sets an RTC_WAKEUP
 * alarm that starts LorlaTorService with the RECONNECT action, and the service then calls
 * reconnect. reconnect chooses the connect path from useLbsLogin, and the listener it creates
 * either cancels further attempts on success or schedules the next one on failure. The enabled and
 * reconnecting flags gate scheduling, and cancelReconnect resets all backoff state.
 */
package com.yy.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.login.LoginAuthType;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;
import com.yy.sdk.power.WakeLockHolder;

/**
 * Schedules reconnect attempts as alarms that send the RECONNECT action to LorlaTorService, doubling
 * the delay each time.
 */
public final class Reconnector {
    private Context context;
    /**
     * Doubled before each alarm, so starting from 2000 the waits are 4000, 8000 and so on up to
     * 512000 ms. The next doubling gives 1024000, which is capped to 600000.
     */
    private int reconnectDelay;
    private LinkdManager linkdManager;
    private boolean enabled;
    /**
     * True from the moment an alarm is set until reconnect() runs; a second scheduleReconnect in
     * between is ignored.
     */
    private boolean reconnecting;
    /**
     * Passed to connectWithLbs only when useLbsLogin is set; it may still be null at that point.
     */
    LoginAuthType loginType = null;
    // set after a connect failure with code 22; the next reconnect then passes loginType
    boolean useLbsLogin = false;

    public Reconnector(Context context, LinkdManager linkdManager) {
        this.context = context;
        this.linkdManager = linkdManager;
        resetReconnectState();
    }

    /**
     * Called from the constructor and from cancelReconnect; it clears enabled too, so a cancel
     * always leaves scheduling off.
     */
    private synchronized void resetReconnectState() {
        this.reconnectDelay = 2000; // reset interval to 2s
        this.reconnecting = false;
        this.enabled = false;
    }

    public final void setReconnectEnabled(boolean enable) {
        // Repeating the current value does nothing, so enabling twice does not double the delay.
        if (this.enabled == enable) {
            Logger.warn("lorlator-svc", "reconnector enable but status already:" + enable);
            return;
        }

        Logger.verbose("lorlator-svc", "reconnector enable:" + enable);
        this.enabled = enable;
        if (this.enabled) {
            scheduleReconnect();
        } else {
            cancelReconnect();
        }
    }

    final synchronized void scheduleReconnect() {
        if (!this.enabled) {
            Logger.warn("lorlator-svc", "ignore reconnect: not enabled");
            return;
        }

        if (this.reconnecting) {
            Logger.warn("lorlator-svc", "ignore reconnect: already reconnecting");
            return;
        }

        this.reconnectDelay *= 2; // increase reconnect delay.
        if (this.reconnectDelay >= 600000) { // maximum is 10min;
            this.reconnectDelay = 600000;
        }

        Logger.info("lorlator-svc", "schedule reconnect in ms:" + this.reconnectDelay);
        // Set before the alarm is armed so that concurrent callers see the pending attempt.
        this.reconnecting = true;
        Intent reconnectIntent = new Intent(this.context, LorlaTorService.class);
        reconnectIntent.setAction("com.yy.sdk.service.RECONNECT");
        // Request code 0 with an identical intent yields a PendingIntent that matches the one used
        // in cancelReconnect, so both refer to the same alarm.
        PendingIntent reconnectSender = PendingIntent.getService(this.context, 0, reconnectIntent, 0);
        AlarmManager am = (AlarmManager) this.context.getSystemService("alarm");
        // Removes any older alarm for the same PendingIntent, leaving only one pending attempt.
        am.cancel(reconnectSender);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + this.reconnectDelay, reconnectSender);
        DebugLog.log("lorlator-svc", "schedule a reconnect after " + this.reconnectDelay + " ms");
    }

    public final void reconnect(WakeLockHolder lock) {
        Logger.info("lorlator-svc", "start reconnecting...");
        DebugLog.log("lorlator-svc", "start reconnecting...");
        // Cleared first so that a failure callback's scheduleReconnect can arm the next alarm.
        this.reconnecting = false;
        // The wake lock is given to LinkdManager and later released by the result listener.
        this.linkdManager.setWakeLock(lock);
        // After a failure with code 22 the connect goes through loginType.
        if (this.useLbsLogin) {
            this.linkdManager.connectWithLbs(this.loginType, new LbsReconnectListener(this, lock));
        } else {
            this.linkdManager.connectWithCallback(new CookieReconnectListener(this, lock));
        }
    }

    final synchronized void cancelReconnect() {
        Logger.info("lorlator-svc", "cancel reconnect");
        DebugLog.log("lorlator-svc", "cancel reconnect");
        resetReconnectState();
        Intent intent = new Intent(this.context, LorlaTorService.class);
        intent.setAction("com.yy.sdk.service.RECONNECT");
        PendingIntent sender = PendingIntent.getService(this.context, 0, intent, 0);
        ((AlarmManager) this.context.getSystemService("alarm")).cancel(sender);
        Logger.debug("lorlator-svc", "schedule reconnect cancelled.");
    }
}

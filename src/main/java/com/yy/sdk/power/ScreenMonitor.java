/*
 * Tracks the screen as a three-state machine (on, off, timed out) driven by integer events from
 * outside, and keeps a 15-minute wakeup alarm armed while the screen is off. Every event goes
 * through the synchronized onEvent, which updates screenState, arms or cancels the alarm, and
 * tells the optional listener when the state becomes on or timed out. The alarm targets
 * LorlaTorService with a fixed action, and schedule and cancel build equal PendingIntents so a
 * cancel matches the armed alarm. Timeout is reached through SCREEN_TIMEOUT (102) or through
 * CLOCK_SLEEP (104), which SleepDetector's clock check sends.
 */
package com.yy.sdk.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.Logger;

/**
 * 负责监控屏幕灭屏状态，同时管理屏幕超时的alarm task
 *
 */
public final class ScreenMonitor {

    private Context context;
    private ScreenListener listener;
    private PowerManager powerManager;
    // 0: 屏幕亮, 1: 屏幕灭, 2: 屏幕超时
    private int screenState;

    /**
     * 构造函数,prcess_start通知过来时，会通过 {@link PowerManager#isScreenOn()} 来初始化屏幕状态
     */
    public ScreenMonitor(Context context) {
        this.context = context;
        listener = null;
        // Aligns screenState with the real screen. isScreenOn fetches the PowerManager itself
        // while it is still null, which lets this run before the next line assigns it. listener is
        // still null here, so no callback fires.
        onEvent(103);
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
    }
    
    public final void setListener(ScreenListener listener) {
        this.listener = listener;
    }
    
    /**
     * 屏幕是否处于超时状态
     */
    public final boolean isTimedOut() {
        // True only in state 2, which is reached by SCREEN_TIMEOUT with the screen off or by
        // CLOCK_SLEEP from state 1.
        return screenState == 2;
    }

    /**
     * 做一个状态管理，屏幕亮灭过程进行状态流转
     */
    public final synchronized void onEvent(int event) {
        switch (event) {
            case 102:
                Logger.info("lorlator-svc", "ScreenMonitor->event=[SCREEN_TIMEOUT]");
                if (isScreenOn()) {
                    // 屏幕仍然亮着, 交给SCREEN_ON这个事件来处理
                    onEvent(100);
                } else {
                    // Timeout is entered from any prior state once the screen reads off. The alarm
                    // is cancelled because it has done its job, and the listener runs while this
                    // monitor's lock is held.
                    screenState = 2;
                    cancelTimeoutCheck();
                    if (listener != null) {
                        listener.onScreenTimeout();
                    }
                }
                break;

            case 100:
                Logger.info("lorlator-svc", "ScreenMonitor->event=[SCREEN_ON]");
                // Only a change into state 0 cancels the alarm and notifies, so repeated SCREEN_ON
                // events give a single onScreenOn call.
                if (screenState != 0) {
                    cancelTimeoutCheck();
                    screenState = 0;
                    if (listener != null) {
                        listener.onScreenOn();
                    }
                }
                break;

            case 101:
                Logger.info("lorlator-svc", "ScreenMonitor->event=[SCREEN_OFF]");
                // 15min定时器, 到时屏幕状态依旧没有发生变化, 自己触发超时检测
                scheduleTimeoutCheck();
                // SCREEN_OFF also moves a timed-out state back to 1. The cancel inside
                // scheduleTimeoutCheck restarts the 15-minute countdown from now.
                screenState = 1;
                break;

            case 103:
                Logger.info("lorlator-svc", "ScreenMonitor->event=[PROCESS_START]");
                // Startup only aligns the state and the alarm with the actual screen; this branch
                // never calls the listener.
                if (isScreenOn()) {
                    screenState = 0;
                    cancelTimeoutCheck();
                } else {
                    screenState = 1;
                    scheduleTimeoutCheck();
                }
                break;
                
            case 104:
                Logger.info("lorlator-svc", "ScreenMonitor->event=[CLOCK_SLEEP]");
                // Clock sleep only moves off (1) to timed out (2). It is ignored when the screen
                // is on or already timed out, so onScreenTimeout is not repeated.
                if (screenState == 1) {
                    screenState = 2;
                    cancelTimeoutCheck();
                    if (listener != null) {
                        listener.onScreenTimeout();
                    }
                }
                break;

            default:
                // Unknown codes leave the state and the alarm unchanged.
                Logger.error("lorlator-svc", "ScreenMonitor->unknown event:"+event);
                break;
        }
    }
    
    /**
     * 屏幕是否亮着, PowerManager为空时重新获取
     */
    public final boolean isScreenOn() {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager.isScreenOn();
    }

    /**
     * 发送一个超时检测的任务，15分钟之后执行
     */
    private void scheduleTimeoutCheck(){
        Intent intent = new Intent(context, LorlaTorService.class);
        intent.setAction("com.yy.sdk.service.SCREENTIMEOUT");
        // Request code 0, together with the same component and action as in cancelTimeoutCheck,
        // makes the two PendingIntents equal, so the cancel in either method removes the alarm set
        // here.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi); // 先取消，避免存在重复的alarm
        final int interv = 15 * 60 * 1000;
        // RTC_WAKEUP fires at a wall-clock time and wakes the device: 15 * 60 * 1000 = 900000 ms
        // after now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interv, pi);
        Logger.verbose("lorlator-svc", "[push-mgr]schedule screen timeout check..." + "interv=" + interv);
    }

    private void cancelTimeoutCheck() {
        Intent intent = new Intent(context, LorlaTorService.class);
        intent.setAction("com.yy.sdk.service.SCREENTIMEOUT");
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling when no matching alarm is set does nothing, so onEvent calls this without
        // checking whether an alarm exists.
        alarmManager.cancel(pi);
        Logger.verbose("lorlator-svc", "[push-mgr]cancel screen timeout check.");
    }
}

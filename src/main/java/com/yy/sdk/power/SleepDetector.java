/*
 * Detects device sleep while the screen is off by comparing how far SystemClock.uptimeMillis,
 * which pauses in deep sleep, and elapsedRealtime, which keeps counting, have advanced between
 * checks. ScreenReceiver drives it: screen-off posts a task that resets both bases and arms a
 * 3-minute CLOCKTICK alarm, and screen-on posts one that cancels the alarm. Each checkClock
 * compares the two intervals, then either reports CLOCK_SLEEP (104) to the ScreenMonitor or
 * re-arms the alarm. Checks therefore repeat in 3-minute steps until sleep or timeout is seen.
 */
package com.yy.sdk.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

/**
 * 通过手机屏幕的亮灭以及时钟的差值，检测手机是否进入睡眠状态。
 */
public final class SleepDetector{

    /**
     * Clock readings taken at the last reset or check; package-private so that ClockScheduleTask
     * can reset them.
     */
    long uptimeBase;
    long elapsedBase;

    private boolean monitoring;
    private BroadcastReceiver screenReceiver;
    ScreenMonitor monitor;
    Context context;
    Runnable scheduleTask = new ClockScheduleTask(this);
    Runnable cancelTask = new ClockCancelTask(this);

    public SleepDetector(Context context, ScreenMonitor monitor) {
        this.screenReceiver = new ScreenReceiver(this);
        this.context = context;
        this.monitor = monitor;
        this.uptimeBase = SystemClock.uptimeMillis();
        this.elapsedBase = SystemClock.elapsedRealtime();
        this.monitoring = false;
    }
    
    public final synchronized void startMonitoring() {
        Logger.debug("lorlator-svc", "sleep-detector start monitor...");
        // A second call returns here, so the receiver is never registered twice.
        if (monitoring) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        monitoring = true;
        // Screen on/off broadcasts reach only receivers registered at runtime, which is why this
        // uses registerReceiver.
        context.registerReceiver(screenReceiver, filter);
    }
    
    public final synchronized void stopMonitoring() {
        Logger.debug("lorlator-svc", "sleep-detector stop monitor.");
        if (!monitoring) {
            return;
        }
        context.unregisterReceiver(screenReceiver);
        monitoring = false;
        // Also cancels any armed CLOCKTICK alarm.
        SleepDetector.cancelClockCheck(context);
    }

    public final synchronized void checkClock() {
        long uptime = SystemClock.uptimeMillis();
        long rtctime = SystemClock.elapsedRealtime();
        long uptimeInterv = uptime - uptimeBase;
        long rtcInterv = rtctime - elapsedBase;
        // The bases advance before any early return, so each interval spans only the time since
        // the previous check.
        this.uptimeBase = uptime;
        this.elapsedBase = rtctime;
        DebugLog.log("lorlator-svc", "[clock]past-uptime=" + uptimeInterv + ",past-RTCtime=" + rtcInterv);
        // sleep detector 已经记录了睡眠状态, 检测不需要重复进行了
        if (monitor.isTimedOut()) {
            return;
        }
        // 经过clock check的周期中，设备如果处于sleep状态，则uptime不会增加，即rtcInterv >> uptimeInterv
        // 经过clock check的周期中，设备如果处于wakeup状态，则时钟变化基本保持同步，即 比例为1：1
        if (uptimeInterv < rtcInterv * 0.8f) {
            Logger.info("lorlator-svc", "### clock enter into sleep mode.");
            DebugLog.log("lorlator-svc", "### clock enter into sleep mode.");
            monitor.onEvent(104);
        } else {
            SleepDetector.scheduleClockCheck(context);
        }
    }

    /**
     * 安排3分钟的闹钟时间
     */
    public static void scheduleClockCheck(Context context) {
        Intent i = new Intent(context, LorlaTorService.class);
        i.setAction("com.yy.sdk.service.CLOCKTICK");
        PendingIntent p = PendingIntent.getService(context, 0, i, 0);
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps a single CLOCKTICK alarm; calling again just moves it to 3
        // minutes from now.
        m.cancel(p);
        int interv = 3 * 60 * 1000; // 3 min
        m.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interv, p);
        Logger.info("lorlator-svc", "schedule a clock check..." + "interv=" + interv);
    }

    public static void cancelClockCheck(Context context) {
        Intent i = new Intent(context, LorlaTorService.class);
        i.setAction("com.yy.sdk.service.CLOCKTICK");
        // Builds a PendingIntent equal to the one in scheduleClockCheck (same component, action
        // and request code 0), so the cancel matches it.
        PendingIntent p = PendingIntent.getService(context, 0, i, 0);
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        m.cancel(p);
        Logger.info("lorlator-svc", "stop clock ticks.");
    }
}

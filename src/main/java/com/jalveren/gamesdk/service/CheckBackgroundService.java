package com.jalveren.gamesdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Starts a background checker thread when created and uses checkForeground to count how long the
 * platform's main activity has been off screen. Once that idle count passes its limit, the service
 * stops itself. onDestroy clears the running flag that the checker shares with it.
 */
public class CheckBackgroundService extends Service {

    /**
     * Cleared in onDestroy; the checker thread is handed this instance and can read the flag.
     */
    boolean running = true;
    int idleTime = 0;

    /**
     * Resets the idle time while the platform's main activity is on top; otherwise adds
     * 5 seconds to it and stops the service once it exceeds 90 seconds.
     */
    static void checkForeground(CheckBackgroundService service) {
        String packageName = service.getPackageName();
        // Asking for one task returns at most the task currently on top; "activity" is the
        // ACTIVITY_SERVICE name.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) service.getSystemService("activity"))
                .getRunningTasks(1);
        String topClassName;
        if (runningTasks != null && !runningTasks.isEmpty()) {
            topClassName = runningTasks.get(0).topActivity.getClassName();
        } else {
            topClassName = null;
        }
        // Both the package prefix and the exact top class name must match to reset the count. Each
        // other call adds 5000: after 18 such calls the count is 90000, which is not above the
        // limit, and the 19th call reaches 95000 and stops the service.
        if (packageName != null && packageName.startsWith("com.jalveren.yqdmj") && topClassName != null
                && topClassName.equals("com.jalveren.plateform.AppActivity")) {
            service.idleTime = 0;
        } else {
            service.idleTime += 5000;
            if (service.idleTime > 90000) {
                service.stopSelf();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The checker gets this instance so it can call checkForeground and see the running flag.
        new Thread(new BackgroundChecker(this)).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

}

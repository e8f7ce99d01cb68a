/*
 * Checks that CheckBackgroundService stops itself only after enough foreground checks with a
 * screen other than the shell activity on top. The helper sets what is on top, and each
 * checkForeground call is made directly, so the test controls how many checks pass.
 */
package com.jalveren.gamesdk.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckBackgroundServiceTest {

    /**
     * Makes the activity manager report one running task whose top activity is the named class in
     * the service's own package.
     */
    private static void top(CheckBackgroundService service, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(service.getPackageName(), className);
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void stopsAfterTheIdleTimeOnlyWhileTheShellIsNotOnTop() {
        CheckBackgroundService service = Robolectric.buildService(CheckBackgroundService.class).get();
        top(service, "com.jalveren.plateform.AppActivity");
        for (int i = 0; i < 30; i++) {
            CheckBackgroundService.checkForeground(service);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The 30 checks above left the service running, so they do not count toward the limit;
        // from here 18 checks keep it running and the 19th stops it.
        top(service, "com.jalveren.mahjong.HomePageActivity");
        for (int i = 0; i < 18; i++) {
            CheckBackgroundService.checkForeground(service);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        CheckBackgroundService.checkForeground(service);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

/*
 * Checks that ActivityStack tracks BaseActivity instances as they are created and destroyed, and
 * that finishing by class both finishes the screen and drops it from the stack.
 */
package com.jalveren.mahjong;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalveren.yqdmj.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Screens register on the stack as they are created; the stack closes them by class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityStackTest {

    @Test
    public void screensJoinAndLeaveTheStack() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).create();
        assertTrue(ActivityStack.containsActivity(BaseActivity.class));
        assertTrue(ActivityStack.isTop(BaseActivity.class));

        // Finishing by class must mark the live screen as finishing and remove its entry right
        // away, before any destroy.
        ActivityStack.finishActivitiesOf(BaseActivity.class);
        assertTrue(screen.get().isFinishing());
        assertFalse(ActivityStack.containsActivity(BaseActivity.class));

        ActivityController<BaseActivity> other = Robolectric.buildActivity(BaseActivity.class).create();
        // A screen destroyed on its own leaves the stack too, not only one closed through
        // finishActivitiesOf.
        other.destroy();
        assertFalse(ActivityStack.containsActivity(BaseActivity.class));
    }
}

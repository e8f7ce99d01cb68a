// Stand-in for the tracking SDK's account/login tracking: events are printed, not sent.
package com.tracking.core;

import android.content.Context;

public class HtrackingUtils {

    public static void trackNewAccount(Context context) {
        System.out.println("[trace] " + context.getPackageName() + " new account");
    }

    public static void trackLogin(Context context, String uid, String chnl, String appName) {
        System.out.println("[trace] " + context.getPackageName() + " login uid=" + uid + " chnl=" + chnl + " app=" + appName);
    }
}

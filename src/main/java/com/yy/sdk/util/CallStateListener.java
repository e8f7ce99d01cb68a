/*
 * Records in a static flag whether the call state reported to this PhoneStateListener is idle. All
 * instances share the flag, which reads true until the first callback arrives.
 */
package com.yy.sdk.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
    private static boolean callIdle = true;

    public static boolean isCallIdle() {
        return callIdle;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        callIdle = state == TelephonyManager.CALL_STATE_IDLE;
    }
}

/*
 * Ends the in-app call when the system phone rings or goes off-hook. If the CallManager session is
 * in neither the UNKNOWN nor the TERMINATED state, it records end reason 768 and calls
 * endForLocalSystemCall; other phone states pass straight to the base class.
 */
package com.yy.sdk.call;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.yy.sdk.call.data.CallStatus;
import com.yy.sdk.util.Logger;

final class PhoneCallStateListener extends PhoneStateListener {
    final CallManager controller;

    PhoneCallStateListener(CallManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (controller.callSession.state != CallStatus.UNKNOWN
                        && controller.callSession.state != CallStatus.TERMINATED) {
                    controller.callStats.getStat().endReason = 768;
                    controller.endForLocalSystemCall();
                }
                // Logged on every ringing or off-hook change, even when no session was active.
                Logger.warn("lorlator-call", "#drop yycall session as a phone call comes.");
                break;
            default:
                break;
        }

        super.onCallStateChanged(state, incomingNumber);
    }
}

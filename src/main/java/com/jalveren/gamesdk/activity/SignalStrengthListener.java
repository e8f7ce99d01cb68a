/*
 * Stores the latest cellular signal level reported by the telephony service in activity.currDbmLv,
 * overwriting the previous value on each change.
 */
package com.jalveren.gamesdk.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * 移动网络信号强度（0 到 4 级）写入 activity.currDbmLv。
 */
public class SignalStrengthListener extends PhoneStateListener {
    private final FYActivity activity;
    private final TelephonyManager telephonyManager;

    public SignalStrengthListener(FYActivity activity, TelephonyManager telephonyManager) {
        this.activity = activity;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // getLevel returns a bar count from 0 to 4, not a dBm value.
        activity.currDbmLv = signalStrength.getLevel();
    }
}

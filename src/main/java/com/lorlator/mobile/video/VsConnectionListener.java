/*
 * Resets the owning VideoRateController when the video server connection changes. On connect,
 * disconnect and server change it reapplies baseCodeRate through applyCodeRate, which also resets
 * the codec, then clears the stat caches with resetStats. The resulting code rate, frame rate and
 * I-frame interval are logged at error level. Reconnecting is only logged, and a reget request
 * does nothing.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.connection.ConnectStateListener;
import com.lorlator.mobile.util.Logger;

final class VsConnectionListener implements ConnectStateListener {
    final VideoRateController owner;

    VsConnectionListener(VideoRateController owner) {
        this.owner = owner;
    }

    @Override
    public final void onVSConnected() {
        this.owner.applyCodeRate(this.owner.baseCodeRate);
        // Clearing after the rate is applied makes onRecvStat skip rate changes until both a new
        // local and a new peer sample exist.
        this.owner.resetStats();
        Logger.error("yy-control", "onVSConnected, reset video param, coderate=" + this.owner.codeRate
                + ",framerate=" + this.owner.frameRate + ",iframeval=" + this.owner.iFrameInterval);
    }

    @Override
    public final void onVSDisconnected() {
        this.owner.applyCodeRate(this.owner.baseCodeRate);
        this.owner.resetStats();
        Logger.error("yy-control", "onVSDisconnected, reset video param, coderate=" + this.owner.codeRate
                + ",framerate=" + this.owner.frameRate + ",iframeval=" + this.owner.iFrameInterval);
    }

    @Override
    public final void onRequestRegetVS() {
    }

    @Override
    public final void onServerChange() {
        this.owner.applyCodeRate(this.owner.baseCodeRate);
        this.owner.resetStats();
        Logger.error("yy-control", "onServerChange, reset video param, coderate=" + this.owner.codeRate
                + ",framerate=" + this.owner.frameRate + ",iframeval=" + this.owner.iFrameInterval);
    }

    @Override
    public final void onVSReconnecting() {
        Logger.info("yy-control", "onVSReconnecting");
    }
}

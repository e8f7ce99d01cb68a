/*
 * Sends a media-switch message built from the values stored by setSwitchParams, then reposts
 * through the owner's handler. The owner's mode field counts the sends, and the owner's resending
 * flag gates every run.
 */
package com.lorlator.mobile.audio.cache;

import android.util.Log;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class MediaSwitchSender implements Runnable {
    int[] uidList;
    int[] modeList;
    private int uid;
    private int allMode;
    final AudioNetAdapter owner;

    MediaSwitchSender(AudioNetAdapter owner) {
        this.owner = owner;
    }

    /**
     * The marker byte is ignored; this constructor just delegates to the one-argument constructor.
     */
    MediaSwitchSender(AudioNetAdapter owner, byte marker) {
        this(owner);
    }

    public final void setSwitchParams(int uid, int allMode, int[] uidList, int[] modeList) {
        this.uid = uid;
        this.allMode = allMode;
        this.uidList = uidList;
        this.modeList = modeList;
    }

    @Override
    public final void run() {
        // Once the owner stops resending, nothing is sent or rescheduled.
        if (this.owner.resending) {
            byte[] data = MediaProto.toMediaSwitch(this.uid, this.allMode, this.uidList, this.modeList);
            if (data != null) {
                Log.d("acme-audio", "sendMediaSwitch data not null");
                this.owner.transport.encode(ByteBuffer.wrap(data));
            } else {
                Log.d("acme-audio", "sendMediaSwitch data null");
            }
            // The logged send count is the value before this run's increment.
            Logger.debug("acme-audio", "sendMediaSwitch uid = " + (0xffffffffL & this.uid) + ", allmode = " + this.allMode + ", sendTimes = " + this.owner.mode);
            AudioNetAdapter audioNetAdapter = this.owner;
            audioNetAdapter.mode++;
            // resend at most 3 times, once per second, while the transport is ready
            if (this.owner.mode > 3 || !this.owner.transport.isReady()) {
                this.owner.cancelResend();
            } else {
                // The next attempt runs whatever runnable the owner holds in resendRunnable.
                this.owner.handler.postDelayed(this.owner.resendRunnable, 1000);
            }
        }
    }
}

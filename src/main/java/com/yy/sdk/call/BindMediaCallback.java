/*
 * Continues the bind chain once the media service is ready: audio-video calls go on to bind video,
 * and any other call type reports the SSRC id to the call state listener right away.
 */
package com.yy.sdk.call;

import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.util.Logger;
import com.lorlator.mobile.mediasdk.ServiceReadyListener;

final class BindMediaCallback implements ServiceReadyListener {
    final CallController controller;
    final int ssrcId;
    final CallMediaType callType;

    BindMediaCallback(CallController controller, int ssrcId, CallMediaType callType) {
        this.controller = controller;
        this.ssrcId = ssrcId;
        this.callType = callType;
    }

    @Override
    public final void onServiceReady() {
        Logger.verbose("lorlator-call", "onbindMedia success=true, ssrcId=" + ssrcId);
        // For AUDIO_VIDEO the listener is notified later by BindVideoCallback, so either path ends
        // in one onCallEvent per ready event.
        if (callType == CallMediaType.AUDIO_VIDEO) {
            controller.bindVideo(new BindVideoCallback(this));
        } else {
            controller.listener.onCallEvent(ssrcId);
        }
    }
}

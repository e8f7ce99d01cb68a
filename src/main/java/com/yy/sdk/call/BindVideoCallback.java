/*
 * Last step of the bind chain for audio-video calls: when the video service is ready it reports
 * the SSRC id held by the originating BindMediaCallback to that controller's listener.
 */
package com.yy.sdk.call;

import com.yy.sdk.util.Logger;
import com.lorlator.mobile.mediasdk.ServiceReadyListener;

final class BindVideoCallback implements ServiceReadyListener {
    final BindMediaCallback bindMediaCallback;

    BindVideoCallback(BindMediaCallback bindMediaCallback) {
        this.bindMediaCallback = bindMediaCallback;
    }

    @Override
    public final void onServiceReady() {
        Logger.verbose("lorlator-call", "bindVideo success=true, ssrcId=" + bindMediaCallback.ssrcId);
        bindMediaCallback.controller.listener.onCallEvent(bindMediaCallback.ssrcId);
    }
}

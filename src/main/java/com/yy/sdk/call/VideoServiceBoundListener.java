/*
 * Adapts the video SDK's ready callback to a ServiceReadyListener: when the video service connects
 * it logs and forwards to the wrapped callback, which in the bind chain is a BindVideoCallback.
 */
package com.yy.sdk.call;

import com.yy.sdk.util.Logger;
import com.lorlator.mobile.videosdk.ReadyCallback;
import com.lorlator.mobile.mediasdk.ServiceReadyListener;

final class VideoServiceBoundListener implements ReadyCallback {
    final CallController controller;
    final ServiceReadyListener callback;

    VideoServiceBoundListener(CallController controller, ServiceReadyListener callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onReady() {
        Logger.info("lorlator-call", "bindVideo onVideoServiceBound");
        callback.onServiceReady();
    }
}

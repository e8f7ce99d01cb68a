package com.yy.sdk.call;

import com.yy.sdk.util.Logger;
import com.lorlator.mobile.mediasdk.ServiceBoundListener;

/**
 * Forwards the bind result directly on the SDK's calling thread. Unlike the status listeners, it
 * does not post to the handler.
 */
final class MediaServiceBoundListener implements ServiceBoundListener {
    final CallController controller;
    final ServiceReadyListener listener;

    MediaServiceBoundListener(CallController controller, ServiceReadyListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onServiceBound() {
        Logger.info("lorlator-call", "bindMedia onMediaServiceBound");
        listener.onServiceReady();
    }
}

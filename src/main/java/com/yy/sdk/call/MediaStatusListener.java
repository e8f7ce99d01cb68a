/*
 * Receives media status codes and reposts each one to the controller's handler as a
 * MediaConnectStatusTask, so it is handled on that handler's thread.
 */
package com.yy.sdk.call;

import com.lorlator.mobile.mediasdk.MediaReadyListener;

final class MediaStatusListener implements MediaReadyListener {
    final CallController controller;

    MediaStatusListener(CallController controller) {
        this.controller = controller;
    }

    @Override
    public final void onMediaReady(int status) {
        controller.handler.post(new MediaConnectStatusTask(controller, status));
    }
}

/*
 * SendWindow notifies this with every frame it releases from its queues.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.video.packet.ProtoPacket;

public interface FrameSendCallback {
    void onFrameSend(ProtoPacket frame);
}

package com.lorlator.mobile.videosdk;

import java.nio.ByteBuffer;

import com.lorlator.mobile.video.codec.EncodeCallback;
import com.lorlator.mobile.video.engine.VideoEngine;

final class EncodeCallbackAdapter implements EncodeCallback {
    EncodeCallbackAdapter(CameraPreviewCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEncodedFrame(boolean key, ByteBuffer data, int ts, int offset, int checksum) {
        // key is the encoder's success; every encoded frame, I or P (ts is its type), reaches the packet sink.
        if(key) {
            this.owner.owner.encodedFrames++;
            VideoEngine.getPacketSink().sendFrame(this.owner.owner.encodeMode, checksum, ts, offset, data);
        }
    }

    final CameraPreviewCallback owner;
}

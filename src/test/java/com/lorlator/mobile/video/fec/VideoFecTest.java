package com.lorlator.mobile.video.fec;

import static org.junit.Assert.assertEquals;

import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.videosdk.VideoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoFecTest {

    @Test
    public void lostPacketOfAFrameIsRebuiltFromTheParityPacket() {
        FecBuffer fec = new FecBuffer();
        FrameState state = new FrameState();
        state.flags = 2; // groups of up to five packets with one parity packet each
        fec.setOutputState(state);
        fec.frameBegin(new VideoFrameHeader(7, (byte) 1));
        for (int i = 0; i < 3; i++) {
            ProtoPacket p = new ProtoPacket();
            p.version = 1;
            p.setType((byte) 1);
            p.sessionId = (short) (2 * (i + 1));
            p.timestamp = 7;
            p.setAckFlags((byte) i);
            if (i == 2) {
                p.markExtended();
            }
            byte[] chunk = new byte[100 + i];
            java.util.Arrays.fill(chunk, (byte) (i + 1));
            p.raw = p.serialize(chunk, chunk.length, i == 0, 1234);
            fec.addPacket(p);
        }
        fec.decode();
        assertEquals(4, fec.getOutputCount()); // three data packets and their parity

        VideoSdk.loadLibrary(); // the decoder the player opens is native
        VideoEngine.player.start();
        try {
            for (int i = 0; i < 4; i++) {
                if (i != 1) { // the second data packet is lost on the way
                    VideoEngine.player.onRawPacket(fec.output[i].raw);
                }
            }
            // two packets arrived; the receiver rebuilt the third and handed it to the frame assembly
            assertEquals(3, VideoEngine.player.getNetLossCount());
        } finally {
            VideoEngine.player.stop();
        }
    }
}

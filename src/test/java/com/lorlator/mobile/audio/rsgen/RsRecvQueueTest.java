package com.lorlator.mobile.audio.rsgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.mediasdk.AudioPlayer;
import com.lorlator.mobile.mediasdk.VoicePacket;
import com.lorlator.mobile.support.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RsRecvQueueTest {
    private static VoicePacket voice(int seq, int flags) {
        VoicePacket p = new VoicePacket();
        p.sequence = seq;
        p.flags = (byte) flags;
        p.payload = new byte[] { 1, 2, 3, 4 };
        return p;
    }

    @Test
    public void slotsLeavingTheWindowAreCountedAsDataLostOrResent() {
        System.loadLibrary("yyjni");
        SdkConfig.init();
        RsRecvQueue queue = new RsRecvQueue(new AudioPlayer(1001));
        assertTrue(queue.receive(voice(100, 0)));
        assertTrue(queue.receive(voice(102, 0)));
        // 104 never arrives, 106 comes as a resend (extended flags with the fec bit)
        assertTrue(queue.receive(voice(106, 0x84)));
        assertFalse("duplicate", queue.receive(voice(102, 0)));
        // each packet 400 slots past the head pushes the oldest slot out: 100, 102, 104, 106
        for (int seq = 900; seq <= 906; seq += 2) {
            queue.receive(voice(seq, 0));
        }
        FloatVector4 stat = queue.computeStats();
        assertEquals(25f, stat.y, 0.01f);      // loss: 1 of 4
        assertEquals(50f, stat.x, 0.01f);      // not plain data: lost + resent
        assertEquals(50f, stat.w, 0.01f);      // resent share of those
        assertEquals(0f, stat.z, 0.01f);       // restored share
        queue.close();
    }
}

package com.lorlator.mobile.mediasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaSdkTest {
    @BeforeClass
    public static void loadNative() {
        System.loadLibrary("yyjni");
    }

    @Test
    public void voiceHolderCarriesWhatTheSenderEncoded() {
        byte[] wire = MediaProto.toChatQualityVoiceEx(true, (char) 1, (char) 0x41, (short) 2, 7, (char) 3, new byte[] { 1, 2 }, 64,
                (char) 0, new byte[] { 3 }, 64, 1001, 55, 9, 12345, false, true, false);
        MediaProto.ChatQualityVoiceExRes res = new MediaProto.ChatQualityVoiceExRes();
        assertTrue(res.parse(wire, true));
        assertTrue(res.rs);
        assertEquals(0x41, res.flag);
        assertEquals(2, res.fnum);
        assertEquals(7, res.sid);
        assertEquals(3, res.fidx);
        assertEquals(1001, res.from);
        assertEquals(55, res.seq);
        assertEquals(12345, res.stamp);
        assertSame(wire, res.rawPacket);
        VoicePacket voice = new VoicePacket(res);
        assertArrayEquals(new byte[] { 1, 2, 3 }, voice.payload);
        assertTrue(voice.firstFragment);
    }

    @Test
    public void pingAndFecHoldersRoundTrip() {
        MediaProto.P2pPing3 ping = new MediaProto.P2pPing3();
        assertTrue(ping.parse(MediaProto.toP2pPing3(5, 6, 7, 2, new long[] { 1L << 40, 3 }, new int[] { 10, 20 })));
        assertEquals(5, ping.uid);
        assertEquals(2, ping.measureType);
        assertArrayEquals(new long[] { 1L << 40, 3 }, ping.hopIds);
        assertArrayEquals(new int[] { 10, 20 }, ping.values);

        MediaProto.VoiceFecData fec = new MediaProto.VoiceFecData();
        assertTrue(fec.parse(MediaProto.toVoiceFecDataPacket(true, 1, 40, 8, 1001, 2, 3, false, new byte[] { 4, 5 })));
        assertEquals(40, fec.seq);
        assertEquals(1001, fec.fromUid);
        assertEquals(3, fec.colCount);
        assertArrayEquals(new byte[] { 4, 5 }, fec.payload);
    }

    @Test
    public void reedSolomonEngineOpens() {
        // createRSManager is native and runs in the constructor
        new com.lorlator.mobile.rs.RSManager().release();
    }

    @Test
    public void truncatedRecordIsRejected() {
        byte[] wire = MediaProto.toResendVoiceExPacket(1, 2, 3, 4);
        MediaProto.ResendVoiceEx res = new MediaProto.ResendVoiceEx();
        assertTrue(res.parse(wire));
        assertEquals(3, res.seq);
        assertFalse(new MediaProto.ResendVoiceEx().parse(Arrays.copyOf(wire, wire.length - 1)));
        // a record at the start of a larger receive buffer
        assertTrue(new MediaProto.ResendVoiceEx().parse(Arrays.copyOf(wire, 1024)));
    }
}

/*
 * Tests frame ordering before playback. JitterWindow takes frames through offer and releases them
 * in sequence order through next2. SkippingJitterBuffer sits on top of such a window and holds
 * playback when the window restarts with no I-frame to begin from.
 */
package com.lorlator.mobile.video.jitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JitterTest {

    /**
     * Type 1 is used for the I-frame and type 2 for P-frames throughout. The pts is 50 ms per
     * sequence number, so seq 3 has pts 150.
     */
    private static VideoFrameHeader frame(int seq, int type) {
        VideoFrameHeader f = new VideoFrameHeader(seq, (byte) type);
        f.pts = seq * 50;
        return f;
    }

    @Test
    public void windowReleasesFramesInOrderAndDropsLateOnes() {
        JitterWindow window = new JitterWindow();
        assertTrue(window.offer(frame(1, 1))); // I-frame opens the group
        assertTrue(window.offer(frame(3, 2)));
        assertTrue(window.offer(frame(2, 2))); // arrives after 3
        // Release follows sequence number, not arrival order, so 2 comes out before 3 even though
        // 3 was offered first.
        assertEquals(1, window.next2(true).frame.seq);
        assertEquals(2, window.next2(true).frame.seq);
        assertEquals(3, window.next2(true).frame.seq);
        assertFalse(window.offer(frame(2, 2))); // already played past it
    }

    @Test
    public void playingBufferWaitsWhenTheWindowRestartsWithoutAnIFrame() {
        SkippingJitterBuffer buffer = new SkippingJitterBuffer();
        // Sixty frames are offered, one I-frame followed by P-frames, which covers 3 s of pts.
        // That is enough for the buffer to begin playing.
        for (int seq = 1; seq <= 60; seq++) {
            buffer.offerFrame(frame(seq, seq == 1 ? 1 : 2));
        }
        assertEquals(1, buffer.getFrameInfo().frame.seq); // playing
        buffer.offerFrame(frame(300, 2)); // far past the window: it restarts with a P-frame
        // With no I-frame in the restarted window, frame is null rather than the P-frame, so a
        // caller has to null-check it.
        assertNull(buffer.getFrameInfo().frame); // nothing to play until the next I-frame
    }
}

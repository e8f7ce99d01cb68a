/*
 * While the monitor is started, each run sends one ping carrying the shared frame counter,
 * increments that counter and posts the monitor's receiver again 200 ms later. The cycle ends when
 * VideoMonitor.enabled is set or the counter reaches 50: flagSet is raised, the codec is told to
 * force an I-frame, started is cleared and the sound state is reset.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

import java.nio.ByteBuffer;

final class SoundPacketSender implements Runnable {
	final VideoMonitor soundControl;

	SoundPacketSender(VideoMonitor soundcontrol) {
		soundControl = soundcontrol;
	}

	@Override
	public void run() {
		if (soundControl.started) {
			ChannelInfo channelinfo = VideoEngine.getChannel();
			long[] arr1 = new long[1];
			arr1[0] = 0L;
			int[] arr2 = new int[1];
			arr2[0] = 0;
			byte[] buf = MediaProto.toP2pPing3(channelinfo.sid, channelinfo.uid, VideoMonitor.frameCounter, 1, arr1, arr2);
			// A null result from toP2pPing3 skips the send, but the counter still advances.
			if (buf != null) {
				VideoEngine.getController().getRecvBuffer().sendPacket(ByteBuffer.wrap(buf));
			}
			Logger.debug("yy-biz", (new StringBuilder()).append("[VideoSoundControl.java]:sendSoundPacket,count=").append(VideoMonitor.frameCounter).toString());
			VideoMonitor.frameCounter = 1 + VideoMonitor.frameCounter;
			// Example: with enabled never set and the counter starting at 0, the run that logs
			// count=49 raises it to 50 and ends the cycle.
			if (VideoMonitor.enabled || VideoMonitor.frameCounter >= 50) {
				VideoMonitor.flagSet = true;
				VideoEngine.getCodec().forceSendIFrame(true);
				Logger.debug("yy-biz", "receive sound ack,enable encoderThread & forceSendIFreame");
				soundControl.started = false;
				VideoMonitor.resetSoundState();
			}
			soundControl.handler.postDelayed(soundControl.receiver, 200L);
		}
	}
}

/*
 * Receives callbacks from the LossIntervalTracker that the send window's constructor hands it to,
 * and writes the results straight into that window's fields and rate controller. onFeedback
 * refreshes the rate and pacing, while onLostSeq only flags a packet so that the next poll resends
 * it.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

final class SendWindowFeedbackListener
    implements FeedbackListener
{
    final SendWindowTcpFriendly owner;

    SendWindowFeedbackListener(SendWindowTcpFriendly sender) {
        owner = sender;
    }

    @Override
    public final void onFeedback(int ack, int lossRate, int recvData) {
        // On the first feedback there is no previous ack, so dataLimited keeps its old value.
        if (owner.lastAckSeq != -1) {
            owner.rateController.dataLimited =
                !owner.windowTracker.isSendInFullSpeed(owner.lastAckSeq, ack);
        }
        owner.lastAckSeq = ack;

        // The rate update must come first, because the interval, the wait and the codec rate that
        // follow all read the new instRate.
        owner.rateController.updateRecvLimit(recvData, lossRate);
        owner.rateController.interPacketInterval =
            owner.lastFrameSize * 1000 / owner.rateController.instRate;
        owner.updateWaitToSend();
        owner.rateController.logState();
        VideoEngine.getCodecBridge().setSendRate(owner.rateController.instRate);

        owner.sendCount = 0;
        owner.sentBytesSum = 0;

        owner.ackHandler.rttWindow = owner.rateController.smoothRtt;
        owner.rateController.rttFallback = owner.ackHandler.rttWindow;
    }

    @Override
    public final void onLostSeq(int linkseq) {
        synchronized (owner.inFlight) {
            InFlightPacket packet = (InFlightPacket)owner.inFlightBySeq.get(linkseq);
            if (null == packet) {
                Logger.error("yy-tcpfriendly", "notifyPacketLossDetected,"
                        + " can't find entry for seq=" + linkseq);
                return;
            }

            // Only a frame never resent and still held is flagged; pollFrameToSend then resends it
            // without waiting for the window timeout. released is tested before the log, so
            // frame.frame is non-null when read.
            if (   packet.frame.sendCount == 0
                && !packet.frame.released) {
                Logger.debug("yy-tcpfriendly", "notifyPacketLossDetected,"
                        + " detec a packet loss,"
                        + " linkseq=" + linkseq
                        + ",seq=" + (packet.frame.frame.sessionId & 0xffff));

                packet.lossDetected = true;
            }
        }
    }
}

/*
 * Runnable that VideoRateController.updateStats posts to its handler after storing a new sample.
 * When it runs, it reads the newest NetStats in the controller's statTracker, logs every field on
 * one line, and sends the sample to the peer wrapped in a NestedPacket with tag 1 through
 * CommandSender. If the tracker holds no sample, the task does nothing.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.CommandSender;
import com.lorlator.mobile.video.send.packet.NestedPacket;
import com.lorlator.mobile.video.send.packet.NetStats;

final class StatSendTask implements Runnable {
    final VideoRateController owner;
    final int sendCommand;

    StatSendTask(VideoRateController owner) {
        this.owner = owner;
        // The only constructor fixes this at -1, and run passes it unchanged as the command
        // argument of CommandSender.sendCommand.
        this.sendCommand = -1;
    }

    @Override
    public final void run() {
        // The tracker is read when the task runs, not when it is posted, so the newest sample at
        // that moment is the one sent.
        NetStats stat = (NetStats) this.owner.statTracker.get();
        if (stat != null) {
            StringBuilder message = new StringBuilder();
            message.append("sendStat capture=").append(stat.captureRate).append(", play=").append(stat.playRate).append(", codeRate=").append
                    (stat.codeRate).append(", iFrameVal=").append(stat.iFrameVal).append(", playPktLoss=").append(stat.playPktLoss).append
                    (", playFrameLoss=").append(stat.playFrameLoss).append(", linkPktLoss=").append(stat.linkPktLoss).append(", upResend=")
                    .append(stat.upResend).append(", downResend=").append(stat.downResend).append(", audioResend=").append(stat.audioResend)
                    .append(", rto=").append(stat.rto).append(", playPktCodeRate=").append(stat.playPktCodeRate).append
                    (", sendPktCodeRate=").append(stat.sendPktCodeRate).append(", recvPktCodeRate=").append(stat.recvPktCodeRate).append
                    (", sendWindowSize=").append(stat.sendWindowSize).append(", avgDecodeTime=").append(stat.avgDecodeTime);
            Logger.verbose("yy-control", message.toString());
            NestedPacket packet = new NestedPacket();
            packet.tag = 1;
            // The packet carries the tracked NetStats object itself as its inner payload.
            packet.inner = stat;
            VideoEngine.getPacketSink();
            CommandSender.sendCommand(packet, this.sendCommand);
        }
    }
}

/*
 * Reacts to a break of the p2p channel. It sends command 9001 through the controller's messenger,
 * folds the open p2p time span into the sender's total, and sends a report packet to the remote
 * side three times. It then tears down the sender's puncher and channel, and in modified p2p mode
 * schedules a new punch attempt 15 s later on the sender's punch handler.
 */
package com.lorlator.mobile.video.sender;

import android.os.SystemClock;

import com.lorlator.mobile.connection.RouteListener;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.NetworkAddress;
import com.lorlator.mobile.video.packet.CommandSender;
import com.lorlator.mobile.video.send.packet.ReportPacket;

final class P2pBreakListener implements RouteListener
{
    final VideoSender owner;

    P2pBreakListener(VideoSender owner)
    {
        this.owner = owner;
    }

    @Override
    public void onConnBreak(NetworkAddress sender) {
        Logger.debug(VideoSender.TAG, "VideoSender:onP2pChanner Break");

        VideoEngine.getController().getMessenger().sendSimpleCmd(9001);
        // A p2pStartTime of -1 means no span is open; adding the elapsed uptime and then clearing
        // it keeps the span from being counted again by getP2pAccumulatedTime.
        if (owner.p2pStartTime != -1) {
            owner.p2pAccumulatedTime += (SystemClock.uptimeMillis() - owner.p2pStartTime);
            owner.p2pStartTime = -1;
        }

        Logger.debug(VideoSender.TAG, "[videoSender] notify remote stop p2p!");
        ReportPacket pkt = new ReportPacket();
        VideoEngine.getPacketSink();
        CommandSender.sendCommand(pkt, -1);
        VideoEngine.getPacketSink();
        CommandSender.sendCommand(pkt, -1);
        VideoEngine.getPacketSink();
        CommandSender.sendCommand(pkt, -1);
        owner.resetP2p();
        if (VideoEngine.getController().isP2pModify() && (owner.punchHandler != null)) {
            owner.punchHandler.postDelayed(owner.punchScheduler, 15000);
        }
    }
}

/*
 * Builds and sends the last statistics packet of a call on the statistics thread, then wakes the
 * thread blocked in StatsReporter.gatherCallOver. It fills the same AudioConStat, PlayStat and
 * MediaCallingStat parts as PeriodicReportTask against the same baselines on the reporter, so its
 * figures cover only the time since the last periodic packet. It also adds the MediaCallOverStat
 * part with read and write rates since connect. After the packet is handed to the sender it resets
 * the call-over stats, drops linkStats and releases doneSignal.
 */
package com.lorlator.mobile.audio.stat;

import android.os.SystemClock;

import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.audio.stat.data.VoiceStat;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.packet.Packet;
import com.lorlator.mobile.video.stat.StatPacket;

import java.nio.ByteBuffer;
import java.util.List;

final class FinalReportTask implements Runnable {
    final StatsReporter reporter;

    FinalReportTask(StatsReporter statsReporter) {
        this.reporter = statsReporter;
    }

    public final void run() {
        StatPacket statPacket = new StatPacket();
        Packet packet = new Packet();
        VoiceStat voiceStat = new VoiceStat();
        // One VoiceStat snapshot feeds the packet counts and the jitter and link differences
        // below, so they all describe the same moment.
        this.reporter.statsSource.fillVoiceStat(voiceStat);
        this.reporter.statsSource.fillPingSummary(this.reporter.statsBuffer);
        // The five per-hop maximum round trip times go to extraStat1 to 5, the minimums to 6 to 10
        // and the averages to 11 to 15. The overall values follow in separate fields.
        this.reporter.packetStats.extraStat1 = this.reporter.statsBuffer.maxRttClientToMs;
        this.reporter.packetStats.extraStat2 = this.reporter.statsBuffer.maxRttMsToMs;
        this.reporter.packetStats.extraStat3 = this.reporter.statsBuffer.maxRttMsToRelay;
        this.reporter.packetStats.extraStat4 = this.reporter.statsBuffer.maxRttRelayToMs;
        this.reporter.packetStats.extraStat5 = this.reporter.statsBuffer.maxRttMsToClient;
        this.reporter.packetStats.extraStat6 = this.reporter.statsBuffer.minRttClientToMs;
        this.reporter.packetStats.extraStat7 = this.reporter.statsBuffer.minRttMsToMs;
        this.reporter.packetStats.extraStat8 = this.reporter.statsBuffer.minRttMsToRelay;
        this.reporter.packetStats.extraStat9 = this.reporter.statsBuffer.minRttRelayToMs;
        this.reporter.packetStats.extraStat10 = this.reporter.statsBuffer.minRttMsToClient;
        this.reporter.packetStats.extraStat11 = this.reporter.statsBuffer.avgRttClientToMs;
        this.reporter.packetStats.extraStat12 = this.reporter.statsBuffer.avgRttMsToMs;
        this.reporter.packetStats.extraStat13 = this.reporter.statsBuffer.avgRttMsToRelay;
        this.reporter.packetStats.extraStat14 = this.reporter.statsBuffer.avgRttRelayToMs;
        this.reporter.packetStats.extraStat15 = this.reporter.statsBuffer.avgRttMsToClient;
        this.reporter.packetStats.avgTotalRtt = this.reporter.statsBuffer.avgRtt;
        this.reporter.packetStats.maxTotalRtt = this.reporter.statsBuffer.maxRtt;
        this.reporter.packetStats.minTotalRtt = this.reporter.statsBuffer.minRtt;
        Logger.debug("sdk-statistics", this.reporter.packetStats.toString());
        long uptimeMillis = SystemClock.uptimeMillis();
        // Milliseconds since the previous report. lastReportTime stays 0 until the first report,
        // which the branch below handles on its own.
        int elapsed = (int) (uptimeMillis - this.reporter.lastReportTime);
        List discardHistory = this.reporter.statsSource.getDiscardHistory();
        // Totals over the whole ping history, summed by StatsManager. The rates below use the
        // difference from the totals stored at the previous report.
        long sendBytes = StatsManager.sumSendBytes(discardHistory);
        long recvBytes = StatsManager.sumRecvBytes(discardHistory);
        // The first report averages over the whole 60 s reporting interval
        if (this.reporter.lastReportTime == 0) {
            this.reporter.packetStats.sendCodeRate = (int) ((sendBytes * 8) * 1000 / 60000);
            this.reporter.packetStats.recvCodeRate = (int) ((8 * recvBytes) * 1000 / 60000);
        } else if (elapsed > 0) {
            // Bits per second from the new bytes. For example, 150000 bytes over 60000 ms gives
            // 150000 * 8 * 1000 / 60000 = 20000. The product is computed in long and only the
            // result is cut to int.
            this.reporter.packetStats.sendCodeRate = (int) ((((sendBytes - this.reporter.prevSendBytes) * 8) * 1000) / ((long) elapsed));
            this.reporter.packetStats.recvCodeRate = (int) ((((recvBytes - this.reporter.prevRecvBytes) * 8) * 1000) / ((long) elapsed));
        } else {
            // An elapsed time of 0 or below would divide by zero or give a negative rate, so both
            // rates are reported as 0.
            this.reporter.packetStats.sendCodeRate = 0;
            this.reporter.packetStats.recvCodeRate = 0;
        }
        // Stored in every branch, so the next rate is measured from this report.
        this.reporter.lastReportTime = uptimeMillis;
        this.reporter.prevSendBytes = sendBytes;
        this.reporter.prevRecvBytes = recvBytes;
        PairStat pairStat = new PairStat();
        this.reporter.statsSource.fillPairStat(pairStat);
        // pairStat.sum goes to the send total and pairStat.count to the receive total.
        // SvrPkgNumListener diffs the same count.
        this.reporter.packetStats.pktSendTotal = pairStat.sum;
        this.reporter.packetStats.pktRecvTotal = pairStat.count;
        // These come from the codec's minimum and maximum delay through StatsManager's getters,
        // not from packet counters.
        this.reporter.packetStats.pktDataSendAll = this.reporter.statsSource.getPlayCount();
        this.reporter.packetStats.pktDataSendNoDup = this.reporter.statsSource.getLossCount();
        int recvAll = voiceStat.linkVoiceTotal;
        this.reporter.packetStats.pktDataRecvAll = recvAll;
        int recvDup = voiceStat.linkVoiceDup;
        // For example, 100 received with 4 duplicates gives 96.
        this.reporter.packetStats.pktDataRecvNoDup = recvAll - recvDup;
        int playCount = voiceStat.voicePlay;
        int lost = voiceStat.voicePlayLossDist[0];
        int jitDiscard = voiceStat.voiceDiscard;
        int silDiscard = voiceStat.voiceSilenceDiscard;
        // A positive playDelta means the play counter grew, and the figures are sent as
        // differences from the last report. Zero or below, for example when the counters start
        // over lower than the stored ones, sends the raw totals.
        int playDelta = playCount - this.reporter.lastPlayCount;
        if (playDelta <= 0) {
            this.reporter.jitterStats.played = playCount;
            this.reporter.jitterStats.loss = lost;
            this.reporter.jitterStats.discard = jitDiscard;
            this.reporter.jitterStats.reserved = silDiscard;
        } else {
            this.reporter.jitterStats.played = playCount - this.reporter.lastPlayCount;
            this.reporter.jitterStats.loss = lost - this.reporter.lastLost;
            this.reporter.jitterStats.discard = jitDiscard - this.reporter.lastJitDiscard;
            this.reporter.jitterStats.reserved = silDiscard - this.reporter.lastSilDiscard;
        }
        // Baselines are stored whichever branch ran, so the next report always compares against
        // this snapshot.
        this.reporter.lastPlayCount = playCount;
        this.reporter.lastLost = lost;
        this.reporter.lastJitDiscard = jitDiscard;
        this.reporter.lastSilDiscard = silDiscard;
        // For the log only. For example, 5 lost, 90 played and 5 silence discards give 5 * 100 /
        // 100 = 5 percent. Jitter discards are left out of the total.
        int playTotal = this.reporter.jitterStats.loss + (this.reporter.jitterStats.played + this.reporter.jitterStats.reserved);
        int lostRate = (playTotal != 0 ? (this.reporter.jitterStats.loss * 100) / playTotal : 0);
        Logger.debug("sdk-jitter", "lossReportMain:playCount=" + this.reporter.jitterStats.played + ",lost=" + this.reporter.jitterStats.loss + ",jtDiscard=" + this.reporter.jitterStats.discard + ",silDiscard=" + this.reporter.jitterStats.reserved + ",lostRate=" + lostRate);
        this.reporter.jitterStats.jitterLen = voiceStat.jitterLen;
        int linkCount = voiceStat.linkVoiceNormal;
        int[] linkLossDist = voiceStat.voiceLinkLossDist;
        int linkLoss = linkLossDist[0];
        // The link counters choose between difference and raw total by linkDelta alone, so in one
        // report they can take a different branch from the play figures.
        int linkDelta = linkCount - this.reporter.lastLinkCount;
        if (linkDelta <= 0) {
            this.reporter.linkStats.linkCount = linkCount;
            this.reporter.linkStats.linkLossCount = linkLoss;
        } else {
            this.reporter.linkStats.linkCount = linkCount - this.reporter.lastLinkCount;
            this.reporter.linkStats.linkLossCount = linkLoss - this.reporter.lastLinkLoss;
        }
        this.reporter.lastLinkLoss = linkLoss;
        this.reporter.lastLinkCount = linkCount;
        this.reporter.linkStats.netType = SharedState.qualityLevel;
        this.reporter.linkStats.statVersion = SharedState.defaultQualityLevel;
        // The getter names do not match their sources. These fields receive CpuUsageMonitor's
        // total PSS memory, the monitor's peak rate, the last player codec, the player count and
        // the stream type.
        this.reporter.linkStats.processMem = this.reporter.statsSource.getSilenceDiscardCount();
        this.reporter.linkStats.processCPU = this.reporter.statsSource.getDiscardCount();
        this.reporter.linkStats.codec = this.reporter.statsSource.getDupCount();
        this.reporter.linkStats.playerNum = this.reporter.statsSource.getTotalCount();
        this.reporter.linkStats.connectorNum = this.reporter.statsSource.getJitterLen();
        Logger.debug("sdk-statistics", "audioPlayer=" + this.reporter.linkStats.playerNum);
        Logger.debug("sdk-statistics", "netType=" + this.reporter.linkStats.netType + ",peerNetType=" + this.reporter.linkStats.statVersion + ",useMemory=" + this.reporter.linkStats.processMem + ",cpu=" + this.reporter.linkStats.processCPU + ",codeType=" + this.reporter.linkStats.codec);
        // Index 0 is never written here, because bucket 0 is the plain loss count handled above.
        int[] playLossDelta = new int[7];
        int[] linkLossDelta = new int[7];
        int[] playLossDist = voiceStat.voicePlayLossDist;
        // Buckets 1 to 6 use playDelta for the play distribution and linkDelta for the link one.
        for (int bucket = 1; bucket < 7; bucket++) {
            playLossDelta[bucket] = playDelta <= 0 ? playLossDist[bucket] : playLossDist[bucket] - this.reporter.prevPlayStats[bucket];
            if (linkDelta <= 0) {
                linkLossDelta[bucket] = linkLossDist[bucket];
            } else {
                linkLossDelta[bucket] = linkLossDist[bucket] - this.reporter.prevLinkStats[bucket];
            }
            // Overwritten with the raw values whichever branch ran, ready for the next report.
            this.reporter.prevPlayStats[bucket] = playLossDist[bucket];
            this.reporter.prevLinkStats[bucket] = linkLossDist[bucket];
        }
        this.reporter.linkStats.playLossStatic1 = playLossDelta[1];
        this.reporter.linkStats.playLossStatic2 = playLossDelta[2];
        this.reporter.linkStats.playLossStatic3 = playLossDelta[3];
        this.reporter.linkStats.playLossStatic4 = playLossDelta[4];
        this.reporter.linkStats.playLossStatic5 = playLossDelta[5];
        this.reporter.linkStats.playLossStatic5Plus = playLossDelta[6];
        this.reporter.linkStats.linkLossStatic1 = linkLossDelta[1];
        this.reporter.linkStats.linkLossStatic2 = linkLossDelta[2];
        this.reporter.linkStats.linkLossStatic3 = linkLossDelta[3];
        this.reporter.linkStats.linkLossStatic4 = linkLossDelta[4];
        this.reporter.linkStats.linkLossStatic5 = linkLossDelta[5];
        this.reporter.linkStats.linkLossStatic5Plus = linkLossDelta[6];
        int linkTotal = this.reporter.linkStats.linkCount + this.reporter.linkStats.linkLossCount;
        // For the log only. For example, 950 received and 50 lost give 50 * 100 / 1000 = 5
        // percent. It is 0 when both counts are 0.
        int dropRate = (linkTotal != 0 ? (this.reporter.linkStats.linkLossCount * 100) / linkTotal : 0);
        Logger.debug("sdk-jitter", "lossReportMain:linkCount=" + this.reporter.linkStats.linkCount + ",linkLoss=" + this.reporter.linkStats.linkLossCount + ",dropRate=" + dropRate);
        Logger.debug("sdk-jitter", "lossReport:playLoss1=" + this.reporter.linkStats.playLossStatic1 + ",loss2=" + this.reporter.linkStats.playLossStatic2 + ",loss3=" + this.reporter.linkStats.playLossStatic3 + ",loss4=" + this.reporter.linkStats.playLossStatic4 + ",loss5=" + this.reporter.linkStats.playLossStatic5 + ",loss5+=" + this.reporter.linkStats.playLossStatic5Plus);
        Logger.debug("sdk-jitter", "lossReport:linkLoss1=" + this.reporter.linkStats.linkLossStatic1 + ",loss2=" + this.reporter.linkStats.linkLossStatic2 + ",loss3=" + this.reporter.linkStats.linkLossStatic3 + ",loss4=" + this.reporter.linkStats.linkLossStatic4 + ",loss5=" + this.reporter.linkStats.linkLossStatic5 + ",loss5+=" + this.reporter.linkStats.linkLossStatic5Plus);
        AudioParams inst = AudioParams.inst();
        // When no AudioParams instance exists, paramStats keeps the values it already held.
        if (inst != null) {
            inst.getReportData(this.reporter.paramStats);
        }
        // Pack the three volume adjustment values into one int, or 0 if any is unset
        if (this.reporter.paramStats.systemVol == -1 || this.reporter.paramStats.decreaseRatio == -1 || this.reporter.paramStats.speakerType == -1) {
            this.reporter.linkStats.extraFlagA = 0;
        } else {
            // For example, systemVol 10, decreaseRatio 3 and speakerType 1 give 655360 + 768 + 1 =
            // 656129. The two lower values must stay below 256, or they spill into the field
            // above.
            this.reporter.linkStats.extraFlagA = (this.reporter.paramStats.systemVol << 16) + (this.reporter.paramStats.decreaseRatio << 8) + this.reporter.paramStats.speakerType;
        }
        this.reporter.linkStats.extraFlagB = this.reporter.paramStats.sysDelay;
        this.reporter.linkStats.extraFlagC = this.reporter.paramStats.errCode;
        Logger.debug("sdk-statistics", "volumnAdjustStat=" + this.reporter.linkStats.extraFlagA + ",webrtcAecDelay=" + this.reporter.linkStats.extraFlagB + ",webrtcAecErr=" + this.reporter.linkStats.extraFlagC);
        // These totals are taken now and paired with the snapshots CallConnectedListener stored at
        // connect time.
        List discardHistory2 = this.reporter.statsSource.getDiscardHistory();
        long recvDelta = StatsManager.sumRecvBytes(discardHistory2);
        long sendDelta = StatsManager.sumSendBytes(discardHistory2);
        long lastUpdate = this.reporter.statsSource.getLastUpdate();
        long startTime = this.reporter.statsSource.getStartTime();
        // Bytes transferred since the call got connected
        recvDelta -= lastUpdate;
        // If the call never connected, both snapshots are still 0 and the full totals are used.
        sendDelta -= startTime;
        int spanTime = this.reporter.callStats.getSpanTime();
        // The rates are set only when the span is non-zero and connectorNum, the stream type read
        // above, is non-zero.
        if (!(spanTime == 0 || this.reporter.linkStats.connectorNum == 0)) {
            // Bytes times 8 over milliseconds gives kilobits per second. For example, 300000 bytes
            // over 60000 ms gives 40.
            int readKbps = (int) (((long) 8) * recvDelta / ((long) spanTime));
            int writeKbps = (int) (((long) 8) * sendDelta / ((long) spanTime));
            this.reporter.callStats.setReadKbps(readKbps);
            this.reporter.callStats.setWriteKbps(writeKbps);
            Logger.info("sdk-audio", "readKbps=" + readKbps + ",writeKbps=" + writeKbps);
            Logger.info("sdk-audio", "connectTime(ms)=" + this.reporter.callStats.getConnectTime() + ", spanTime(ms)=" + spanTime + ", playTime(ms)= " + this.reporter.callStats.getPlayingTime() + ", notPlayCount= " + this.reporter.callStats.getNotPlayCount() + ", avgPlayTime(ms)=" + this.reporter.callStats.getAvgPlayTime());
        }
        // The call-over packet carries four parts; the periodic one carries three.
        statPacket.addPart(this.reporter.packetStats);
        statPacket.addPart(this.reporter.jitterStats);
        statPacket.addPart(this.reporter.linkStats);
        statPacket.addPart(this.reporter.callStats);
        Logger.info("sdk-statistics", "### gatherCallOver stat ###\n" + this.reporter.callStats.toString());
        packet.payload = statPacket;
        // sessionId is the localId StatsManager passed in when it created the reporter.
        packet.seq = this.reporter.sessionId;
        ByteBuffer allocate = ByteBuffer.allocate(packet.size());
        packet.encode(allocate);
        Logger.error("sdk-audio", "### sending pktsSend() finally..");
        this.reporter.sender.encode(allocate);
        Logger.info("sdk-statistics", "sending PPNotifyVideoPkgNum size = " + packet.size());
        // gatherCallOver set callStats just before posting this task. After linkStats is cleared,
        // the reporter has no MediaCallingStat for any later report.
        if (this.reporter.callStats != null) {
            this.reporter.callStats.reset();
            this.reporter.linkStats = null;
        }
        // This must stay last: the release lets gatherCallOver return, after which
        // StatsManager.stop clears the handler and quits the thread.
        this.reporter.doneSignal.release();
    }
}

/*
 * Builds the statistics packet sent every 60 s during a call on the statistics handler, then
 * reposts itself. It reads one VoiceStat snapshot and turns the play and link counters into
 * differences against the baselines kept on StatsReporter. It then adds ping round trip times,
 * send and receive rates and packet totals, and encodes the AudioConStat, PlayStat and
 * MediaCallingStat parts into one Packet for the sender. FinalReportTask repeats these steps on
 * the same baselines, so the two must change together. StatsManager.start posts the first run
 * after 60 s, and gatherCallOver removes the pending one.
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

final class PeriodicReportTask implements Runnable {
    final StatsReporter reporter;

    PeriodicReportTask(StatsReporter statsReporter) {
        this.reporter = statsReporter;
    }

    public final void run() {
        StatPacket statPacket = new StatPacket();
        Packet packet = new Packet();
        VoiceStat voiceStat = new VoiceStat();
        // All play, link and received counts below come from this single snapshot.
        this.reporter.statsSource.fillVoiceStat(voiceStat);
        int playCount = voiceStat.voicePlay;
        int lost = voiceStat.voicePlayLossDist[0];
        int jitDiscard = voiceStat.voiceDiscard;
        int silDiscard = voiceStat.voiceSilenceDiscard;
        // For example, with 3000 stored and 6000 now, 3000 is reported as played. If the counter
        // drops to 200, playDelta is negative and the raw 200 is sent instead.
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
        // Baselines are kept whichever branch ran, so the next interval starts here.
        this.reporter.lastPlayCount = playCount;
        this.reporter.lastLost = lost;
        this.reporter.lastJitDiscard = jitDiscard;
        this.reporter.lastSilDiscard = silDiscard;
        int playTotal = this.reporter.jitterStats.loss + (this.reporter.jitterStats.played + this.reporter.jitterStats.reserved);
        // For the log only, and 0 when nothing was counted. Jitter discards do not enter the
        // total.
        int lostRate = (playTotal != 0 ? (this.reporter.jitterStats.loss * 100) / playTotal : 0);
        Logger.debug("sdk-jitter", "lossReportMain:playCount=" + this.reporter.jitterStats.played + ",lost=" + this.reporter.jitterStats.loss + ",jtDiscard=" + this.reporter.jitterStats.discard + ",silDiscard=" + this.reporter.jitterStats.reserved + ",lostRate=" + lostRate);
        this.reporter.jitterStats.jitterLen = voiceStat.jitterLen;
        int linkCount = voiceStat.linkVoiceNormal;
        int[] linkLossDist = voiceStat.voiceLinkLossDist;
        int linkLoss = linkLossDist[0];
        // This decision is made apart from playDelta, so link and play figures can differ in
        // whether they are differences or totals.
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
        // These getters return CpuUsageMonitor's total PSS memory, its peak rate, the last player
        // codec, the player count and the stream type, not what their names say.
        this.reporter.linkStats.processMem = this.reporter.statsSource.getSilenceDiscardCount();
        this.reporter.linkStats.processCPU = this.reporter.statsSource.getDiscardCount();
        this.reporter.linkStats.codec = this.reporter.statsSource.getDupCount();
        this.reporter.linkStats.playerNum = this.reporter.statsSource.getTotalCount();
        this.reporter.linkStats.connectorNum = this.reporter.statsSource.getJitterLen();
        Logger.debug("sdk-statistics", "audioPlayer=" + this.reporter.linkStats.playerNum);
        Logger.debug("sdk-statistics", "netType=" + this.reporter.linkStats.netType + ",peerNetType=" + this.reporter.linkStats.statVersion + ",useMemory=" + this.reporter.linkStats.processMem + ",cpu=" + this.reporter.linkStats.processCPU + ",codeType=" + this.reporter.linkStats.codec);
        // Index 0 stays 0; buckets 1 to 6 are filled by the loop.
        int[] playLossDelta = new int[7];
        int[] linkLossDelta = new int[7];
        int[] playLossDist = voiceStat.voicePlayLossDist;
        // Index 0 already went into the main totals, so only buckets 1 to 6 are handled here.
        // Index 6 goes into the 5Plus fields. The play distribution chooses delta or raw by
        // playDelta, the link one by linkDelta.
        for (int bucket = 1; bucket < 7; bucket++) {
            playLossDelta[bucket] = playDelta <= 0 ? playLossDist[bucket] : playLossDist[bucket] - this.reporter.prevPlayStats[bucket];
            if (linkDelta <= 0) {
                linkLossDelta[bucket] = linkLossDist[bucket];
            } else {
                linkLossDelta[bucket] = linkLossDist[bucket] - this.reporter.prevLinkStats[bucket];
            }
            // Raw values become the next baselines even when the raw values were reported.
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
        // For example, 950 received and 50 lost give 5 percent; it is 0 when both are 0.
        int dropRate = (linkTotal != 0 ? (this.reporter.linkStats.linkLossCount * 100) / linkTotal : 0);
        Logger.debug("sdk-jitter", "lossReportMain:linkCount=" + this.reporter.linkStats.linkCount + ",linkLoss=" + this.reporter.linkStats.linkLossCount + ",dropRate=" + dropRate);
        Logger.debug("sdk-jitter", "lossReport:playLoss1=" + this.reporter.linkStats.playLossStatic1 + ",loss2=" + this.reporter.linkStats.playLossStatic2 + ",loss3=" + this.reporter.linkStats.playLossStatic3 + ",loss4=" + this.reporter.linkStats.playLossStatic4 + ",loss5=" + this.reporter.linkStats.playLossStatic5 + ",loss5+=" + this.reporter.linkStats.playLossStatic5Plus);
        Logger.debug("sdk-jitter", "lossReport:linkLoss1=" + this.reporter.linkStats.linkLossStatic1 + ",loss2=" + this.reporter.linkStats.linkLossStatic2 + ",loss3=" + this.reporter.linkStats.linkLossStatic3 + ",loss4=" + this.reporter.linkStats.linkLossStatic4 + ",loss5=" + this.reporter.linkStats.linkLossStatic5 + ",loss5+=" + this.reporter.linkStats.linkLossStatic5Plus);
        AudioParams inst = AudioParams.inst();
        if (inst != null) {
            // If no instance exists, paramStats keeps its earlier values.
            inst.getReportData(this.reporter.paramStats);
        }
        // Pack the three volume adjustment values into one int, or 0 if any is unset
        if (this.reporter.paramStats.systemVol == -1 || this.reporter.paramStats.decreaseRatio == -1 || this.reporter.paramStats.speakerType == -1) {
            this.reporter.linkStats.extraFlagA = 0;
        } else {
            // For example, systemVol 20, decreaseRatio 0 and speakerType 2 give 1310720 + 0 + 2 =
            // 1310722.
            this.reporter.linkStats.extraFlagA = (this.reporter.paramStats.systemVol << 16) + (this.reporter.paramStats.decreaseRatio << 8) + this.reporter.paramStats.speakerType;
        }
        this.reporter.linkStats.extraFlagB = this.reporter.paramStats.sysDelay;
        this.reporter.linkStats.extraFlagC = this.reporter.paramStats.errCode;
        Logger.debug("sdk-statistics", "volumnAdjustStat=" + this.reporter.linkStats.extraFlagA + ",webrtcAecDelay=" + this.reporter.linkStats.extraFlagB + ",webrtcAecErr=" + this.reporter.linkStats.extraFlagC);
        // Here the ping summary is read after the loss figures, while FinalReportTask reads it
        // first. Both overwrite the shared statsBuffer.
        this.reporter.statsSource.fillPingSummary(this.reporter.statsBuffer);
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
        // Milliseconds since the last report, or the whole uptime before the first one. The branch
        // below handles that case on its own.
        int elapsed = (int) (uptimeMillis - this.reporter.lastReportTime);
        List discardHistory = this.reporter.statsSource.getDiscardHistory();
        long sendBytes = StatsManager.sumSendBytes(discardHistory);
        long recvBytes = StatsManager.sumRecvBytes(discardHistory);
        // The first report averages over the whole 60 s reporting interval
        if (this.reporter.lastReportTime == 0) {
            this.reporter.packetStats.sendCodeRate = (int) ((sendBytes * 8) * 1000 / 60000);
            this.reporter.packetStats.recvCodeRate = (int) ((8 * recvBytes) * 1000 / 60000);
        } else if (elapsed > 0) {
            // For example, 90000 new received bytes over 60000 ms gives 90000 * 8 * 1000 / 60000 =
            // 12000 bits per second.
            this.reporter.packetStats.sendCodeRate = (int) ((((sendBytes - this.reporter.prevSendBytes) * 8) * 1000) / ((long) elapsed));
            this.reporter.packetStats.recvCodeRate = (int) ((((recvBytes - this.reporter.prevRecvBytes) * 8) * 1000) / ((long) elapsed));
        } else {
            // A zero or negative elapsed time would divide by zero, so both rates become 0.
            this.reporter.packetStats.sendCodeRate = 0;
            this.reporter.packetStats.recvCodeRate = 0;
        }
        // These baselines are shared with FinalReportTask, so the final rates cover only the time
        // after this report.
        this.reporter.lastReportTime = uptimeMillis;
        this.reporter.prevSendBytes = sendBytes;
        this.reporter.prevRecvBytes = recvBytes;
        PairStat pairStat = new PairStat();
        this.reporter.statsSource.fillPairStat(pairStat);
        // pairStat.sum is the send total and pairStat.count the receive total.
        this.reporter.packetStats.pktSendTotal = pairStat.sum;
        this.reporter.packetStats.pktRecvTotal = pairStat.count;
        this.reporter.packetStats.pktDataSendAll = this.reporter.statsSource.getPlayCount();
        this.reporter.packetStats.pktDataSendNoDup = this.reporter.statsSource.getLossCount();
        int recvAll = voiceStat.linkVoiceTotal;
        this.reporter.packetStats.pktDataRecvAll = recvAll;
        int recvDup = voiceStat.linkVoiceDup;
        // Received packets minus duplicates.
        this.reporter.packetStats.pktDataRecvNoDup = recvAll - recvDup;
        statPacket.addPart(this.reporter.packetStats);
        statPacket.addPart(this.reporter.jitterStats);
        statPacket.addPart(this.reporter.linkStats);
        packet.payload = statPacket;
        // The packet is tagged with the reporter's sessionId, which is the StatsManager's localId.
        packet.seq = this.reporter.sessionId;
        ByteBuffer allocate = ByteBuffer.allocate(packet.size());
        packet.encode(allocate);
        Logger.info("sdk-statistics", "send PPNotifyVideoPkgNum size = " + packet.size());
        this.reporter.sender.encode(allocate);
        // Reposting from run keeps at most one report pending. The chain ends when gatherCallOver
        // removes it or stop clears the handler.
        this.reporter.handler.postDelayed(this, 60000);
    }
}

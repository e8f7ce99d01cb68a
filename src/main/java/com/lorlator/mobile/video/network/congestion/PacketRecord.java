/*
 * Sequence number and uptime arrival time of one packet, held by LossFeedbackEstimator.
 */
package com.lorlator.mobile.video.network.congestion;

final class PacketRecord {
    int seq;
    long time;
}

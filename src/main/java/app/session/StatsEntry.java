/*
 * Accumulates one STATS answer. Each group of fields is filled by one reply code in StatsHandler,
 * then passed whole to ServerStatus. Fields no reply set keep their defaults of 0 or null.
 * commands maps command name to StatsPort, sorted by name, with a repeated name replacing the
 * earlier one.
 */
package app.session;

import java.util.Map;
import java.util.TreeMap;

final class StatsEntry {
    final StatsHandler handler;

    String linkName;
    int    sendQueue;
    int    sentMessages;
    int    sentBytes;
    int    receivedMessages;
    int    receivedBytes;
    long   timeOpenMillis;
    String uptime;
    String clineHost;
    String clineName;
    String clineClass;
    int    clinePort;
    String nlineHost;
    String nlineName;
    String nlineClass;
    int    nlinePort;
    String ilineHost;
    String ilineMask;
    String ilineClass;
    int    ilinePort;
    String klineHost;
    String klineUser;
    String klineReason;
    int    klinePort;
    String lineHost;
    String lineName;
    int    linePort;
    String yClass;
    int    yPingFreq;
    int    yConnFreq;
    int    yMaxLinks;
    String olineHost;
    String olineName;
    String hlineHost;
    String hlineName;
    Map    commands;

    StatsEntry(StatsHandler handler) {
        this.handler  = handler; 
        this.commands = new TreeMap();
    }
}

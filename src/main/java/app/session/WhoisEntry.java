/*
 * Accumulates a WHOIS answer until WhoisHandler publishes it: identity fields, server, account,
 * away text, operator and idle flags, times in milliseconds, and channel names in arrival order.
 */
package app.session;

import java.util.LinkedList;
import java.util.List;

final class WhoisEntry {
    final WhoisHandler handler;

    IrcUser  ircUser;
    String   userName;
    String   host;
    String   realName;
    String   server;
    String   serverInfo;
    String   account;
    TextValue     away;
    boolean  operator;
    boolean  hasIdle;
    long     idleMillis;
    long     signonMillis;
    List     channels;

    WhoisEntry(WhoisHandler handler, String nickname) {
        this.handler     = handler;
        this.operator    = false;
        this.hasIdle     = false;
        this.channels    = new LinkedList();
        this.ircUser     = handler.connection.session.findTarget(nickname);
    }
}

/*
 * Handles WHOIS: each reply code fills its part of a WhoisEntry. On 318 or timeout, the collected
 * user name and host are written onto the IrcUser and the away flag is set. Everything then goes
 * into a DataRecord passed to notifyWindowChanged.
 */
package app.session;

import app.net.messages.DataRecord;

import java.util.Date;
import java.util.StringTokenizer;

final class WhoisHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    WhoisHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_ENDOFWHOIS
        super(startCodes, 318);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new WhoisEntry(this, key);
    }

    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        WhoisEntry entry = (WhoisEntry)value;

        // params is cut twice with remainder. The first word of the once-cut text names the user
        // when the entry has none yet, and the twice-cut text feeds the branches below.
        params = IrcCommandDispatcher.remainder(params);

        if (entry.ircUser == null) {
            String nickname = NumericReplyChain.firstWord(params);
            entry.ircUser = connection.session.findTarget(nickname);
        }

        params = IrcCommandDispatcher.remainder(params);

        if (numericEvent == 311) { // RPL_WHOISUSER
            StringTokenizer st = new StringTokenizer(params);
            entry.userName = st.nextToken();
            entry.host     = st.nextToken();
            entry.realName = trailing;
        } else if (numericEvent == 312) { // RPL_WHOISSERVER
            entry.server     = params;
            entry.serverInfo = trailing;
        } else if (numericEvent == 301) { // RPL_AWAY
            entry.away = new TextValue(connection.session, trailing);
        } else if (numericEvent == 313) { // RPL_WHOISOPERATOR
            entry.operator = true;
        } else if (numericEvent == 317) { // RPL_WHOISIDLE
            // Times arrive in seconds. Example: "42 1000" gives 42000 ms idle and signon at
            // 1000000 ms. An unparsable or missing value gives -1.
            entry.hasIdle = true;                

            StringTokenizer st = new StringTokenizer(params);

            try {
                entry.idleMillis = Long.parseLong(st.nextToken());
                entry.idleMillis *= 1000L;
            } catch (Exception x) {
                entry.idleMillis = -1L;
                x.printStackTrace();
            }

            try {
                entry.signonMillis = Long.parseLong(st.nextToken());
                entry.signonMillis *= 1000L;
            } catch (Exception x) {
                entry.signonMillis = -1L;
                x.printStackTrace();
            }
        } else if (numericEvent == 319) { // RPL_WHOISCHANNELS
            // Channel names are whitespace-separated words of trailing, appended so that several
            // 319 replies add up.
            StringTokenizer st = new StringTokenizer(trailing);

            while (st.hasMoreTokens()) {
                String channelName = st.nextToken();
                entry.channels.add(channelName);
            }
        } else if (numericEvent == 330) { // rpl_whoisaccount
            entry.account = params;
        }
    }

    protected final void onComplete(Object value) {
        WhoisEntry entry = (WhoisEntry)value;

        // User name and host are copied only when both arrived, so a partial answer leaves the
        // user unchanged.
        if (entry.userName != null && entry.host != null) {
            entry.ircUser.setHost(entry.host);
            entry.ircUser.setUserName(entry.userName);
        }

        // Away is only ever set to true here, never cleared.
        if (entry.away != null) entry.ircUser.setAway(true);

        // Only -1 maps to no date; without a 317 reply signonMillis stays 0 and gives a date at 0
        // ms.
        Date signon = entry.signonMillis != -1L ? new Date(entry.signonMillis) : null;

        DataRecord record = new DataRecord (
                connection.session,
                entry.ircUser,
                entry.realName,
                entry.account,
                entry.server,
                entry.serverInfo,
                entry.operator,
                signon,
                entry.hasIdle,
                entry.idleMillis,
                entry.away,
                entry.channels
        );

        connection.session.notifyWindowChanged(record);
    }

    public final String toString() {
        return "WHOIShandler";
    }
}

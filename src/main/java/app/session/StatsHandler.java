/*
 * Collects a server STATS answer: every reply of a started chain fills part of a StatsEntry
 * according to its numeric code. On 219 or the timeout, all fields go to a ServerStatus and
 * notifyReset is called on the session. Start and continue codes are the array passed in, and
 * chains are keyed by the inherited keyFor.
 */
package app.session;

import app.net.messages.ServerStatus;

import java.util.StringTokenizer;

final class StatsHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    StatsHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_ENDOFSTATS
        super(startCodes, 219);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new StatsEntry(this);
    }

    /**
     * Returns -1 for null or non-numeric text, so one bad number does not abort the reply.
     */
    private static int pi(String s) {
        int temp = -1;

        try {
            temp = Integer.parseInt(s);
        } catch (Exception x) { }

        return temp;
    }

    /**
     * Parameters and trailing are read as one word stream, with the first word skipped. A missing
     * word throws NoSuchElementException out of dispatch, leaving fields set before it in place.
     * Codes not listed here are ignored.
     */
    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        StatsEntry entry = (StatsEntry)value;
        StringTokenizer st = new StringTokenizer(params + " " + trailing);
        st.nextToken();

        switch (numericEvent) {
            // Example: "me link 0 10 200 12 300 3600" gives send queue 0, 10 messages and 200
            // bytes sent, 12 and 300 received, and 3600000 ms open. An unparsable time gives -1.
            case 211: // RPL_STATSLINKINFO
                entry.linkName         = st.nextToken();
                entry.sendQueue        = pi(st.nextToken());
                entry.sentMessages     = pi(st.nextToken());
                entry.sentBytes        = pi(st.nextToken());
                entry.receivedMessages = pi(st.nextToken());
                entry.receivedBytes    = pi(st.nextToken());

                try {
                    entry.timeOpenMillis = Long.parseLong(st.nextToken());
                    entry.timeOpenMillis *= 1000L;
                } catch (Exception x) {
                    entry.timeOpenMillis = -1L;
                }

                break;

            case 212: // RPL_STATSCOMMANDS
                // A missing count here is caught, so the command is still stored with that count
                // left at 0.
                StatsPort command = new StatsPort(this);
                command.commandName = st.nextToken();
                command.port        = pi(st.nextToken());

                try {
                    command.connections = pi(st.nextToken());
                } catch (Exception x) {
                    x.printStackTrace();
                }

                try {
                    command.maxConnections = pi(st.nextToken());
                } catch (Exception x) {
                    x.printStackTrace();
                }

                entry.commands.put(command.commandName, command);
                break;

            case 213: // RPL_STATSCLINE
                st.nextToken();
                entry.clineHost  = st.nextToken();
                st.nextToken();
                entry.clineName  = st.nextToken();
                entry.clinePort  = pi(st.nextToken());
                entry.clineClass = st.nextToken();
                break;

            case 214: // RPL_STATSNLINE
                st.nextToken();
                entry.nlineHost  = st.nextToken();
                st.nextToken();
                entry.nlineName  = st.nextToken();
                entry.nlinePort  = pi(st.nextToken());
                entry.nlineClass = st.nextToken();
                break;

            case 215: // RPL_STATSILINE
                st.nextToken();
                entry.ilineHost  = st.nextToken();
                st.nextToken();
                entry.ilineMask  = st.nextToken();
                entry.ilinePort  = pi(st.nextToken());
                entry.ilineClass = st.nextToken();
                break;

            case 216: // RPL_STATSKLINE
                st.nextToken();
                entry.klineHost   = st.nextToken();
                // nextElement skips a word just as nextToken does. The reason is taken as a single
                // word, not the rest of the text.
                st.nextElement();
                entry.klineUser   = st.nextToken();
                entry.klinePort   = pi(st.nextToken());
                entry.klineReason = st.nextToken();
                break;

            case 218: // RPL_STATSYLINE
                // Y lines have no host: after the type word come class, ping frequency, connect
                // frequency and maximum links.
                st.nextToken();
                entry.yClass    = st.nextToken();
                entry.yPingFreq = pi(st.nextToken());
                entry.yConnFreq = pi(st.nextToken());
                entry.yMaxLinks = pi(st.nextToken());
                break;

            case 241: // RPL_STATSLLINE
                // Same layout as C lines, but without a class.
                st.nextToken();
                entry.lineHost  = st.nextToken();
                st.nextToken();
                entry.lineName  = st.nextToken();
                entry.linePort  = pi(st.nextToken());
                break;

            case 242: // RPL_STATSUPTIME
                // Keeps the whole trailing text, unsplit.
                entry.uptime = trailing;
                break;

            case 243: // RPL_STATSOLINE
                // O and H lines read only host and name.
                st.nextToken();
                entry.olineHost = st.nextToken();
                st.nextToken();
                entry.olineName = st.nextToken();
                break;

            case 244: // RPL_STATSHLINE
                st.nextToken();
                entry.hlineHost = st.nextToken();
                st.nextToken();
                entry.hlineName = st.nextToken();
                break;
        }
    }

    protected final void onComplete(Object value) {
        StatsEntry entry = (StatsEntry)value;

        new ServerStatus (
                this.connection.session,
                entry.linkName,
                entry.sendQueue,
                entry.sentMessages,
                entry.sentBytes,
                entry.receivedMessages,
                entry.receivedBytes,
                entry.timeOpenMillis,
                entry.uptime,
                entry.clineHost,
                entry.clineName,
                entry.clineClass,
                entry.clinePort,
                entry.nlineHost,
                entry.nlineName,
                entry.nlineClass,
                entry.nlinePort,
                entry.ilineHost,
                entry.ilineMask,
                entry.ilineClass,
                entry.ilinePort,
                entry.klineHost,
                entry.klineUser,
                entry.klineReason,
                entry.klinePort,
                entry.lineHost,
                entry.lineName,
                entry.linePort,
                entry.yClass,
                entry.yPingFreq,
                entry.yConnFreq,
                entry.yMaxLinks,
                entry.olineHost,
                entry.olineName,
                entry.hlineHost,
                entry.hlineName
        );

        connection.session.notifyReset();
    }

    public final String toString() {
        return "STATShandler";
    }
}

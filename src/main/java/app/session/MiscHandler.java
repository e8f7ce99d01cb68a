/*
 * Splits each WHO row into four parallel lists held in one array per entry: the resolved user
 * target, the channel, the server and the real-name part of the trailing text. Index i of each
 * list describes the same row. On completion the four lists go into a MultiListMessage for the
 * session, and then notifyFinished is called.
 */
package app.session;

import app.net.messages.MultiListMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Collects WHO rows (RPL_WHOREPLY up to RPL_ENDOFWHO): users, their channels, servers and real
 * names, in arrival order.
 */
final class MiscHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    MiscHandler(IrcCommandDispatcher connection) {
        super();
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new List[] { new LinkedList(), new LinkedList(), new LinkedList(), new LinkedList() };
    }

    // "<me> <channel> <user> <host> <server> <nick> <flags>" :"<hops> <real name>"
    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        List[] lists = (List[]) value;
        // Tokens are read in order: own nick (skipped), channel, user and host (skipped), server,
        // then the nick, which is resolved through findTarget; the flags token is never read. For
        // example, "me #chan alice example.org irc.example.net Alice H" yields channel #chan,
        // server irc.example.net and the target for Alice. Fewer than six tokens makes nextToken
        // throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(params);
        st.nextToken();
        String channel = st.nextToken();
        st.nextToken();
        st.nextToken();
        String server = st.nextToken();
        lists[0].add(connection.session.findTarget(st.nextToken()));
        lists[1].add(channel);
        lists[2].add(server);
        // The whole trailing text, hop count included, is handed to remainder, and that method
        // decides what is kept.
        lists[3].add(IrcCommandDispatcher.remainder(trailing));
    }

    protected final void onComplete(Object value) {
        List[] lists = (List[]) value;
        new MultiListMessage(connection.session, null, false, lists[0], lists[1], lists[2], lists[3]);
        connection.session.notifyFinished();
    }

    public final String toString() {
        return "WHOhandler";
    }
}

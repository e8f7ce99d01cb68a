package app.session;

import app.net.messages.ItemSet;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Collects the nicknames of one channel from RPL_NAMREPLY rows and publishes them as one ItemSet
 * on RPL_ENDOFNAMES or on timeout.
 */
final class NamesHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    NamesHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_ENDOFNAMES
        super(startCodes, 366);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new LinkedList();
    }

    // 353 has "<me> = <channel>", 366 "<me> <channel>": the channel is the last word
    protected final String keyFor(int numericEvent, String params, String trailing) {
        String[] words = params.trim().split("\\s+");
        return words[words.length - 1].toLowerCase();
    }

    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        if (numericEvent != 353) return;
        StringTokenizer st = new StringTokenizer(trailing);
        while (st.hasMoreTokens()) {
            ((List) value).add(st.nextToken());
        }
    }

    protected final void onComplete(Object value) {
        // the channel is not kept with the entry; the names are what listeners read
        ItemSet names = new ItemSet(connection.session, null, false, (List) value);
        connection.session.notifyRequested(names);
    }

    public final String toString() {
        return "NAMEShandler";
    }
}

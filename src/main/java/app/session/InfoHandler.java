/*
 * Adds the trailing text of each INFO reply line to a LinkedList created for the entry. When the
 * chain completes, it wraps the list in an EntryList for the session and then calls
 * notifyRefreshed on the hub.
 */
package app.session;

import app.net.messages.EntryList;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the lines of an INFO reply (RPL_INFOSTART, RPL_INFO ... RPL_ENDOFINFO).
 */
final class InfoHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    /**
     * The codes array must have at least three elements: index 0 opens the chain, 1 continues it
     * and 2 closes it. A shorter array throws ArrayIndexOutOfBoundsException here.
     */
    InfoHandler(IrcCommandDispatcher connection, int[] codes) {
        // RPL_INFOSTART, RPL_INFO; RPL_ENDOFINFO closes
        super(new int[] { codes[0] }, codes[1], codes[2]);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new LinkedList();
    }

    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        ((List) value).add(trailing);
    }

    protected final void onComplete(Object value) {
        new EntryList(connection.session, (List) value);
        // The notification comes after the EntryList is constructed, so anything that constructor
        // does with the session happens first.
        connection.session.notifyRefreshed();
    }

    public final String toString() {
        return "INFOhandler";
    }
}

/*
 * Appends the trailing text of each MOTD reply to a LinkedList created for the entry. On
 * completion it wraps the lines in a ListMessage for the session and calls notifyLoaded on the
 * hub.
 */
package app.session;

import app.net.messages.ListMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the lines of the message of the day (RPL_MOTDSTART, RPL_MOTD ... RPL_ENDOFMOTD).
 */
final class MotdHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    MotdHandler(IrcCommandDispatcher connection, int[] continueCodes) {
        // Only the continuation codes are passed up; the one-argument base constructor decides how
        // the chain starts and ends.
        super(continueCodes);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new LinkedList();
    }

    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        ((List) value).add(trailing);
    }

    protected final void onComplete(Object value) {
        new ListMessage(connection.session, (List) value);
        connection.session.notifyLoaded();
    }

    public final String toString() {
        return "MOTDhandler";
    }
}

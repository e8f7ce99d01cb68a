/*
 * Gathers server links from 364 replies into a LinksEntry. On 365 or timeout it passes the lists
 * and chain key to a NamedLists and calls notifyResumed.
 */
package app.session;

import app.net.messages.NamedLists;

import java.util.StringTokenizer;

final class LinksHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    LinksHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_LINKS, RPL_ENDOFLINKS
        super(startCodes, 364, 365);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new LinksEntry(this, key);
    }

    /**
     * Parameters and trailing are joined so words can be read across both. The third word is the
     * host and the fourth the hop count, kept as text. Too few words throw NoSuchElementException
     * out of dispatch.
     */
    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        LinksEntry entry = (LinksEntry)value;

        StringTokenizer st = new StringTokenizer(params + " " + trailing);

        st.nextToken();
        st.nextToken();
        String hostName    = st.nextToken();
        String hopCount    = st.nextToken();
        String description = IrcCommandDispatcher.remainder(trailing);

        entry.hostNames.add(hostName);
        entry.descriptions.add(description);
        entry.hopCounts.add(hopCount);
    }

    protected final void onComplete(Object value) {
        LinksEntry entry = (LinksEntry)value;
        new NamedLists(connection.session, entry.key, entry.hostNames, entry.descriptions, entry.hopCounts);
        connection.session.notifyResumed();
    }

    public final String toString() {
        return "LINKShandler";
    }
}

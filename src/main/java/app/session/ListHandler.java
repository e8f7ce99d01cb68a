/*
 * Builds the channel list from 322 replies, each adding a ChannelTopic and a user count to a
 * single ListEntry. On 323 or the timeout, both lists become an EntryTable handed to
 * notifyActionSent.
 */
package app.session;

import app.net.messages.EntryTable;

import java.util.StringTokenizer;

final class ListHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    ListHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_LIST, RPL_LISTEND
        super(startCodes, 322, 323);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new ListEntry(this);
    }

    /**
     * Example: params "me #a 12" with trailing "hello world" gives channel "#a", 12 users and
     * topic "hello world". The topic is read with an empty delimiter set, which returns all
     * remaining text including its leading space, then trimmed. An unparsable count is stored as
     * -1 and an empty topic as a null TextValue.
     */
    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        ListEntry entry = (ListEntry)value;
        StringTokenizer st = new StringTokenizer(params + " " + trailing);
        st.nextToken();
        String channelName = st.nextToken();
        String userCount   = st.nextToken();
        // The rest of the line is read as the topic; null when no token
        // remains.
        String topic       = st.hasMoreTokens() ? st.nextToken("").trim() : null;

        Channel channel = connection.session.getEntry(channelName);
        int users = -1;

        try {
            users = Integer.parseInt(userCount);
        } catch (Exception x) { }

        TextValue text = null;

        if (topic != null && topic.length() > 0) text = new TextValue(connection.session, topic);

        ChannelTopic topicEntry = new ChannelTopic(channel, text);

        entry.entries.add(topicEntry);
        entry.userCounts.add(new Integer(users));
    }

    protected final void onComplete(Object value) {
        ListEntry entry = (ListEntry)value;
        EntryTable table = new EntryTable(connection.session, entry.entries, entry.userCounts);
        connection.session.notifyActionSent(table);
    }

    // all list replies belong to one chain
    protected final String keyFor(int numericEvent, String params, String trailing) {
        // With one constant key, a new LIST start only opens a chain when none is already pending.
        return ""; 
    }

    public final String toString() {
        return "LISThandler";
    }
}

/*
 * Loads one channel's topic, with the chain key naming the channel. 332 sets the text and 331
 * clears it. Completion publishes an EntryMessage, calls notifyCleared and marks the channel's
 * topic as loaded.
 */
package app.session;

import app.net.messages.EntryMessage;

import java.util.Date;
import java.util.StringTokenizer;

final class TopicHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    TopicHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_TOPICWHOTIME ends the chain
        super(startCodes, 333);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new ChannelTopic(connection.session.getEntry(key));
    }

    /**
     * The 333 branch only runs when 333 is among the start codes, since the end code by itself
     * completes without calling onReply. Example: params "me #c nick" with trailing "1000" sets
     * the user found for "nick" and a date of 1000000 ms. A non-numeric time leaves the date
     * unset.
     */
    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        ChannelTopic channelTopic = (ChannelTopic)value;

        if (numericEvent == 332) { // RPL_TOPIC
            channelTopic.setTopic(new TextValue(connection.session, trailing));
        } else if (numericEvent == 331) { // RPL_NOTOPIC
            channelTopic.setTopic((TextValue) null);
        } else if (numericEvent == 333) { // RPL_TOPICWHOTIME
            StringTokenizer st = new StringTokenizer(params);

            st.nextToken();
            st.nextToken();

            IrcUser user = connection.session.findTarget(st.nextToken());

            channelTopic.setTopicSetter(user);

            try {
                long temp = Long.parseLong(trailing);

                temp *= 1000L;

                channelTopic.setTopicDate(new Date(temp));
            } catch (Exception x) { }
        }
    }

    protected final void onComplete(Object value) {
        ChannelTopic channelTopic = (ChannelTopic)value;
        new EntryMessage(connection.session, channelTopic);
        connection.session.notifyCleared();
        channelTopic.getChannel().topicLoaded();
    }

    public final String toString() {
        return "TOPIChandler";
    }
}

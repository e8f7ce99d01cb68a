/*
 * Builds a channel's ban list from a chain of numeric replies. Each 367 reply appends one ban to a
 * BanListEntry. On 368 or the timeout, the lists go to a ParallelLists and the channel is told its
 * ban list is loaded.
 */
package app.session;

import app.net.messages.ParallelLists;

import java.util.Date;
import java.util.StringTokenizer;

final class BanListHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    BanListHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_BANLIST, RPL_ENDOFBANLIST
        super(startCodes, 367, 368);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new BanListEntry(this, key);    
    }

    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        BanListEntry entry = (BanListEntry)value;

        String    mask   = trailing;
        IrcUser   setter = null;
        Date      date   = null;

        // mask and setter are only taken when the whole reply could be parsed
        try {
            StringTokenizer st = new StringTokenizer(params);

            st.nextToken();
            st.nextToken();

            String maskToken = st.nextToken();
            String temp = st.nextToken();

            IrcUser user = !temp.equals("*") ? connection.session.findTarget(temp) : null;

            long d = Long.parseLong(trailing);
            
            d *= 1000L;

            date   = new Date(d);
            setter = user;
            mask   = maskToken;
        } catch (Exception x) {
            date = null;
        }

        entry.masks.add(mask);
        entry.setters.add(setter);
        entry.dates.add(date);
    }

    protected final void onComplete(Object value) {
        BanListEntry entry = (BanListEntry)value;

        // The lists are published first, then the session is notified, then the channel learns its
        // ban list is loaded.
        new ParallelLists(connection.session, entry.channel, entry.masks, entry.setters, entry.dates);
        connection.session.notifyCompleted();
        entry.channel.banListLoaded();
    }

    public final String toString() {
        return "BANLISThandler";
    }
}

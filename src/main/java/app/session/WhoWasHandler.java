/*
 * Handles WHOWAS. Each 314 reply writes user name and host onto the looked-up user and keeps the
 * real name. On 369 or the timeout, a NodeNameMessage is built and notifyWindowClosed called.
 */
package app.session;

import app.net.messages.NodeNameMessage;

import java.util.StringTokenizer;

final class WhoWasHandler extends NumericReplyChain {
    final IrcCommandDispatcher connection;

    WhoWasHandler(IrcCommandDispatcher connection, int[] startCodes) {
        // RPL_WHOWASUSER, RPL_ENDOFWHOWAS
        super(startCodes, 314, 369);
        this.connection = connection;
    }

    protected final Object createEntry(String key) {
        return new WhoWasEntry(this, key);    
    }

    /**
     * The third and fourth words of params are the user name and host. With several 314 replies
     * the last one wins, since each overwrites.
     */
    protected final void onReply(Object value, int numericEvent, String params, String trailing) {
        WhoWasEntry entry = (WhoWasEntry)value;

        StringTokenizer st = new StringTokenizer(params);

        st.nextToken();
        st.nextToken();

        String userName = st.nextToken();
        String host     = st.nextToken();

        entry.ircUser.setHost(host);
        entry.ircUser.setUserName(userName);
        entry.realName = trailing;
    }

    protected final void onComplete(Object value) {
        WhoWasEntry entry = (WhoWasEntry)value;
        new NodeNameMessage(connection.session, entry.ircUser, entry.realName);
        connection.session.notifyWindowClosed();
    }

    public final String toString() {
        return "WHOWAShandler";
    }
}

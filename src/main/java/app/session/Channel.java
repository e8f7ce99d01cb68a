/*
 * Holds one channel's name, its topic and its members. Each member is a ChannelUser keyed by the
 * user's nickname in a TreeMap ordered with String.CASE_INSENSITIVE_ORDER, so lookups for "Nick"
 * and "nick" find the same entry. Every read and write of the map synchronizes on the map itself.
 * The hook methods at the end have empty package-private bodies.
 */
package app.session;

import java.util.Map;
import java.util.TreeMap;

/**
 * One IRC channel and its members, keyed by nickname ignoring case. The hooks below are called by
 * IrcCommandDispatcher and the reply handlers after the session listeners; no channel listener
 * exists, so they do nothing.
 */
public class Channel {
    private String name;
    private ChannelTopic topic;
    /**
     * Because the comparator ignores case, two nicknames that differ only in case map to the same
     * key, and storing the second replaces the first.
     */
    private final Map members = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    Channel(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    final void setTopic(ChannelTopic topic) {
        this.topic = topic;
    }

    public final ChannelUser findUser(String nickname) {
        synchronized (this.members) {
            return (ChannelUser) this.members.get(nickname);
        }
    }

    public final boolean hasNick(String nickname) {
        return findUser(nickname) != null;
    }

    /**
     * Membership is decided by the user's current nickname, not by object identity.
     */
    public final boolean hasUser(IrcUser user) {
        return hasNick(user.getNickname());
    }

    final void addUser(IrcUser user) {
        attachMember(new ChannelUser(user));
    }

    final void removeUser(IrcUser user) {
        detachMember(user.getNickname());
    }

    /**
     * The key is the nickname read at the moment of insertion. If the user's nickname later
     * changes without the member being detached and attached again, lookups by the new name return
     * null.
     */
    final void attachMember(ChannelUser member) {
        synchronized (this.members) {
            this.members.put(member.getUser().getNickname(), member);
        }
    }

    /**
     * Returns the removed member, or null when no member has that nickname, ignoring case.
     */
    final ChannelUser detachMember(String nickname) {
        synchronized (this.members) {
            return (ChannelUser) this.members.remove(nickname);
        }
    }

    void userJoined() {}
    void userLeft() {}
    void nickChanged() {}
    void topicChanged() {}
    void topicLoaded() {}
    void banListLoaded() {}
    void modeChanged() {}
    void memberModeChanged() {}
    void messageReceived() {}
    void noticeReceived() {}
    void actionReceived() {}
    void dccSendReceived() {}
    void dccChatReceived() {}
    void sedReceived() {}
    void ctcpRequested() {}
    void fingerRequested() {}
    void versionRequested() {}
    void sourceRequested() {}
    void userInfoRequested() {}
    void clientInfoRequested() {}
    void errMsgRequested() {}
    void pingRequested() {}
    void timeRequested() {}
    void ctcpReplied() {}
    void fingerReplied() {}
    void versionReplied() {}
    void sourceReplied() {}
    void userInfoReplied() {}
    void clientInfoReplied() {}
    void errMsgReplied() {}
    void pingReplied() {}
    void timeReplied() {}
}

package app.session;

import org.schwering.irc.lib.IRCUser;

/**
 * A user as member of one channel, with its mode flags (2 operator, 1 voice).
 */
public final class ChannelUser {
    private IrcUser user;
    private int flags;

    ChannelUser(IrcUser user) {
        this.user = user;
    }

    public final IrcUser getUser() {
        return this.user;
    }

    final void updatePrefix(IRCUser prefix) {
        this.user.updateFrom(prefix);
    }

    public final int getFlags() {
        return this.flags;
    }

    final void addFlag(int flag) {
        this.flags |= flag;
    }

    final void removeFlag(int flag) {
        this.flags &= ~flag;
    }
}

/*
 * Represents an IRC user identified by nickname, with optional user name, host and away flag.
 * Equality, ordering and hashing all ignore the case of the nickname, so "Bob" and "bob" count as
 * one user in sets, maps and sorted collections.
 */
package app.session;

import org.schwering.irc.lib.IRCUser;

public class IrcUser implements Comparable {
    private String    nickname;
    private String    userName;
    private String    host;
    private boolean   away = false;

    /**
     * A prefix with no nick but a user name is rejected. One with neither takes its host as the
     * nickname.
     */
    IrcUser(IRCUser prefix) {
        if (prefix.getNick() == null && prefix.getUsername() != null) throw new RuntimeException("nickname must not be null");
        if (prefix.getNick() != null) nickname = prefix.getNick();
        else nickname = prefix.getHost();
        host     = prefix.getHost();
        userName = prefix.getUsername();
    }

    IrcUser(String nickname) {
        this(nickname, (byte)0);
    }

    IrcUser(String nickname, byte placeHolder) {
        if (nickname == null) throw new RuntimeException("nickname must not be null");
        this.nickname = nickname;
        this.host = null;
        this.userName = null;
    }

    /**
     * The nickname must match exactly, case included, or IllegalArgumentException is thrown; a
     * null nick in the prefix also fails this check.
     */
    final void updateFrom(IRCUser prefix) {
        if (!this.getNickname().equals(prefix.getNick())) throw new IllegalArgumentException();

        host     = prefix.getHost();
        userName = prefix.getUsername();
    }

    final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getUserName() {
        return this.userName;
    }

    final void setUserName(String userName) {
        this.userName = userName;
    }

    final void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    public void setAway(boolean away) {
        this.away = away;
    }

    public String toString() {
        return this.getNickname();
    }

    /**
     * Casts its argument, so comparing with anything but an IrcUser throws ClassCastException.
     */
    public int compareTo(Object o) {
        return getNickname().compareToIgnoreCase(((IrcUser)o).getNickname());
    }

    public final boolean matchesNick(Object o) {
        if (o instanceof IrcUser) {
            return this.getNickname().equalsIgnoreCase(((IrcUser)o).getNickname());
        } else if (o instanceof String) {
            return this.getNickname().equalsIgnoreCase((String)o);
        }

        return false;
    }

    public boolean equals(Object o) {
        if (o instanceof IrcUser) {
            return this.getNickname().equalsIgnoreCase(((IrcUser)o).getNickname());
        }

        return false;
    }

    /**
     * Folds each character to upper and then lower case before hashing, the same folding
     * equalsIgnoreCase applies, so users equal by nickname get equal hashes.
     */
    public int hashCode() {
        String nick = this.getNickname();
        int h = 0;
        for (int i = 0; i < nick.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(nick.charAt(i)));
        }
        return h;
    }
}

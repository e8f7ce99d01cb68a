/*
 * Wraps message text with its session. display returns it raw when the session is visible and
 * through IRCUtil.parseColors otherwise; toString gives the same.
 */
package app.session;

import org.schwering.irc.lib.IRCUtil;

public final class TextValue {
    private SessionHub connection;
    private String     text;

    TextValue(SessionHub connection, String text) {
        this.connection = connection;
        this.text       = text;
    }

    public final String display() {
        return connection.isVisible() ? text : IRCUtil.parseColors(text);
    }

    public final String toString() {
        return display();
    }
}

package app.session;

import app.util.TargetUtil;

public final class TextValue {
    private SessionHub connection;
    private String     text;

    TextValue(SessionHub connection, String text) {
        this.connection = connection;
        this.text       = text;
    }

    /**
     * Shows the text unchanged only while the connection is visible; otherwise it goes through
     * TargetUtil.strip.
     */
    public final String display() {
        return connection.isVisible() ? text : TargetUtil.strip(text);
    }

    public final String toString() {
        return display();
    }
}

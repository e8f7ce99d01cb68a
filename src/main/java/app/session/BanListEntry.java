/*
 * Collects one channel's ban list as three parallel vectors (mask, setter and date share an
 * index), with the channel resolved once from the chain key.
 */
package app.session;

import java.util.Vector;

final class BanListEntry {
    final BanListHandler handler;

    Vector masks;
    Vector setters;
    Vector dates;

    Channel channel;

    BanListEntry(BanListHandler handler, String channelName) {
        this.handler = handler;
        this.masks   = new Vector();
        this.setters = new Vector();
        this.dates   = new Vector();

        this.channel = handler.connection.session.getEntry(channelName);
    }
}

/*
 * Collects LINKS results as three parallel lists of host name, description and hop count, one
 * element per reply, plus the chain key.
 */
package app.session;

import java.util.List;
import java.util.Vector;

final class LinksEntry {
    final LinksHandler handler;
    List hostNames;
    List descriptions;
    List hopCounts;
    String key;

    LinksEntry(LinksHandler handler, String key) {
        this.handler      = handler;
        this.hostNames    = new Vector();
        this.descriptions = new Vector();
        this.hopCounts    = new Vector();
        this.key          = key;
    }
}

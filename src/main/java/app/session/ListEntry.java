/*
 * Collects LIST results as two parallel lists: ChannelTopic entries and their user counts.
 */
package app.session;

import java.util.LinkedList;
import java.util.List;

final class ListEntry {
    final ListHandler handler;
    List entries;
    List userCounts;

    ListEntry(ListHandler handler) {
        this.handler   = handler;
        this.entries    = new LinkedList();
        this.userCounts = new LinkedList();
    }    
}

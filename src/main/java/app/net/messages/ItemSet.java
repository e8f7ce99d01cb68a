/*
 * Holds a channel's list of items together with the flag given as orderedSet, stored in sorted.
 */
package app.net.messages;

import app.session.Channel;
import app.session.SessionHub;
import java.util.Collections;
import java.util.List;

public final class ItemSet {

  public ItemSet(SessionHub session, Channel channel, boolean orderedSet, List list) {
    this.session = session;
    endpoint = channel;
    items = list;
    sorted = orderedSet;
  }

  /**
   * Returns a read-only view, not a copy, so changes made through the original list reference
   * still appear.
   */
  public List getItems() {
    return Collections.unmodifiableList(items);
  }

  private List items;
  private Channel endpoint;
  private boolean sorted;
  private SessionHub session;
}

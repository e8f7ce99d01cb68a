/*
 * Wraps a single list with its session and keeps the list reference as passed.
 */
package app.net.messages;

import app.session.SessionHub;
import java.util.List;

public final class ListMessage {

  public ListMessage(SessionHub session, List list) {
    this.session = session;
    items = list;
  }

  private List items;
  private SessionHub session;
}

/*
 * Wraps a raw list of entries with its session and keeps the list reference as passed.
 */
package app.net.messages;

import app.session.SessionHub;
import java.util.List;

public final class EntryList {

  public EntryList(SessionHub session, List items) {
    this.session = session;
    entries = items;
  }

  private List entries;
  private SessionHub session;
}

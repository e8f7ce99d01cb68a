/*
 * Holds a title and three parallel lists whose elements line up by index, stored as names, values
 * and flags.
 */
package app.net.messages;

import app.session.SessionHub;
import java.util.List;

public final class NamedLists {

  public NamedLists(SessionHub session, String title, List first, List second, List third) {
    // All three sizes must match, or IllegalArgumentException is thrown before any field is set.
    if (first.size() != second.size() || second.size() != third.size())
      throw new IllegalArgumentException("Lists have different sizes");
    this.session = session;
    name = title;
    names = first;
    values = second;
    flags = third;
  }

  private String name;
  private List names;
  private List values;
  private List flags;
  private SessionHub session;
}

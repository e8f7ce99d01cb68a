/*
 * Holds three lists for one channel that are kept parallel by index and stored as names, values
 * and flags.
 */
package app.net.messages;

import app.session.Channel;
import app.session.SessionHub;
import java.util.List;

public final class ParallelLists {

  public ParallelLists(SessionHub session, Channel channel,
      List first, List second, List third) {
    // Any size mismatch throws IllegalArgumentException before a field is assigned.
    if (first.size() != second.size() || second.size() != third.size())
      throw new IllegalArgumentException("Lists must have same size");
    this.session = session;
    endpoint = channel;
    names = first;
    values = second;
    flags = third;
  }

  private List names;
  private List values;
  private List flags;
  private Channel endpoint;
  private SessionHub session;
}

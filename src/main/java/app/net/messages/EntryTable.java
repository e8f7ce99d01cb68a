/*
 * Pairs a list of ChannelTopic entries with a parallel list of Integer counts, so index i in one
 * matches index i in the other.
 */
package app.net.messages;

import app.session.ChannelTopic;
import app.session.SessionHub;
import java.util.List;

public final class EntryTable {

  public EntryTable(SessionHub session, List entries, List frequencies) {
    // Unequal sizes are rejected at once, so getEntry and getCount can share one index.
    if (entries.size() != frequencies.size())
      throw new IllegalArgumentException("Lists don't have same size");
    this.session = session;
    this.entries = entries;
    counts = frequencies;
  }

  public int size() {
    return entries.size();
  }

  public ChannelTopic getEntry(int index) {
    return (ChannelTopic) entries.get(index);
  }

  /**
   * Each element must be an Integer, or the cast throws ClassCastException.
   */
  public int getCount(int index) {
    return ((Integer) counts.get(index)).intValue();
  }

  private List entries;
  private List counts;
  private SessionHub session;
}

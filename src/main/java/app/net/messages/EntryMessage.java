/*
 * Carries a single ChannelTopic, stored in the field named entry, together with its session.
 */
package app.net.messages;

import app.session.ChannelTopic;
import app.session.SessionHub;

public final class EntryMessage {

  public EntryMessage(SessionHub session, ChannelTopic item) {
    this.session = session;
    entry = item;
  }

  private ChannelTopic entry;
  private SessionHub session;
}

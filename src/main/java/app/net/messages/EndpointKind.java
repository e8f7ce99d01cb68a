/*
 * Associates a channel with one of its ChannelUser entries for a session. The ChannelUser is kept
 * in the field named kind.
 */
package app.net.messages;

import app.session.Channel;
import app.session.ChannelUser;
import app.session.SessionHub;

public final class EndpointKind {

  public EndpointKind(SessionHub session, Channel channel, ChannelUser channelUser) {
    this.session = session;
    endpoint = channel;
    kind = channelUser;
  }

  private Channel endpoint;
  private ChannelUser kind;
  private SessionHub session;
}

package app.net.messages;

import app.session.Channel;
import app.session.SessionHub;
import app.text.ModeString;

public final class EndpointBinding {

  /**
   * The ModeString is kept in the field named handler.
   */
  public EndpointBinding(SessionHub session, Channel channel, ModeString name) {
    this.session = session;
    endpoint = channel;
    handler = name;
  }

  private Channel endpoint;
  private ModeString handler;
  private SessionHub session;
}

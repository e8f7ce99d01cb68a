package app.net.messages;

import app.session.Channel;
import app.session.SessionHub;
import org.schwering.irc.lib.IRCModeParser;

public final class EndpointBinding {

  /**
   * The IRCModeParser is kept in the field named handler.
   */
  public EndpointBinding(SessionHub session, Channel channel, IRCModeParser name) {
    this.session = session;
    endpoint = channel;
    handler = name;
  }

  private Channel endpoint;
  private IRCModeParser handler;
  private SessionHub session;
}

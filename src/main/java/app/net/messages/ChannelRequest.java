/*
 * Holds a named request with its text from a user, sent either to another user or to a channel.
 * The text is stored as value. Whichever recipient form is not used stays null.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class ChannelRequest {

  public ChannelRequest(SessionHub session, IrcUser sender, IrcUser recipient, String name, String text) {
    this.session = session;
    source = sender;
    target = recipient;
    this.name = name;
    value = text;
  }

  public ChannelRequest(SessionHub session, IrcUser user, Channel channel, String name,
      String text) {
    this.session = session;
    source = user;
    endpoint = channel;
    this.name = name;
    value = text;
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

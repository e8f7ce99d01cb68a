/*
 * Carries a pong from a user to a user or a channel. The text argument is kept as name and label
 * as value. Target and endpoint are set by separate constructors.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class ChannelPong {

  public ChannelPong(SessionHub session, IrcUser sender, IrcUser recipient, String text, String label) {
    this.session = session;
    source = sender;
    target = recipient;
    name = text;
    value = label;
  }

  public ChannelPong(SessionHub session, IrcUser user, Channel channel, String text, String label) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = text;
    value = label;
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

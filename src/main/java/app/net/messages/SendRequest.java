/*
 * Holds a send command and its flag string from a user to either a user or a channel. The flags
 * are stored in value. Only the recipient field for the chosen constructor is set.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class SendRequest {

  public SendRequest(SessionHub session, IrcUser sender, IrcUser recipient, String command,
      String flags) {
    this.session = session;
    source = sender;
    target = recipient;
    name = command;
    value = flags;
  }

  public SendRequest(SessionHub session, IrcUser user, Channel channel, String command,
      String flags) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = command;
    value = flags;
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

/*
 * Holds an update command and its parameters from a user, aimed at either a single user or a
 * channel.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class ChannelUpdate {

  public ChannelUpdate(SessionHub session, IrcUser sender, IrcUser recipient, String command,
      String params) {
    this.session = session;
    source = sender;
    target = recipient;
    name = command;
    value = params;
  }

  public ChannelUpdate(SessionHub session, IrcUser user, Channel channel, String command,
      String params) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = command;
    value = params;
  }

  private IrcUser source;
  private String name;
  private String value;
  /**
   * Filled only by the user-to-user constructor. For channel updates it stays null and endpoint
   * carries the channel.
   */
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

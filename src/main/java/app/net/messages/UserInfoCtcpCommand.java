package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

/**
 * A CTCP UserInfo request from a PRIVMSG, to a user or to a channel: keyword and parameters.
 */
public final class UserInfoCtcpCommand {

  public UserInfoCtcpCommand(SessionHub session, IrcUser sender, IrcUser recipient, String command, String params) {
    this.session = session;
    source = sender;
    target = recipient;
    name = command;
    value = params;
  }

  public UserInfoCtcpCommand(SessionHub session, IrcUser user, Channel chan, String command, String params) {
    this.session = session;
    source = user;
    endpoint = chan;
    name = command;
    value = params;
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

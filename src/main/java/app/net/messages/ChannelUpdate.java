package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

/**
 * Has a user-target form and a channel form. The unused one of target or endpoint stays null.
 */
public final class ChannelUpdate {

  public ChannelUpdate(SessionHub session, IrcUser sender, IrcUser recipient, String text1,
      String text2) {
    this.session = session;
    source = sender;
    target = recipient;
    name = text1;
    value = text2;
  }

  public ChannelUpdate(SessionHub session, IrcUser user, Channel channel, String text1,
      String text2) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = text1;
    value = text2;
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

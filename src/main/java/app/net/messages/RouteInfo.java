/*
 * Records a user's route options addressed either to another user or to a channel. The source, the
 * options and the channel are readable through getters.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;
import app.session.TextValue;

public final class RouteInfo {

  public RouteInfo(SessionHub session, IrcUser sender, IrcUser recipient, TextValue flags) {
    this.session = session;
    // In the user form the recipient is stored in next and endpoint stays null, so getTarget
    // returns null for such objects.
    next = recipient;
    source = sender;
    options = flags;
  }

  public RouteInfo(SessionHub session, IrcUser user, Channel channel, TextValue flags) {
    this.session = session;
    endpoint = channel;
    source = user;
    options = flags;
  }

  public Channel getTarget() {
    return endpoint;
  }

  public IrcUser getSource() {
    return source;
  }

  public TextValue getOptions() {
    return options;
  }

  private IrcUser source;
  private IrcUser next;
  private TextValue options;
  private Channel endpoint;
  private SessionHub session;
}

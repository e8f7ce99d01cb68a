/*
 * Records, for a channel, a pair of users called next and previous. The constructor takes nextUser
 * before previousUser.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class NodeLink {

  public NodeLink(SessionHub session, Channel channel, IrcUser nextUser, IrcUser previousUser) {
    this.session = session;
    endpoint = channel;
    previous = previousUser;
    next = nextUser;
  }

  private Channel endpoint;
  private IrcUser next;
  private IrcUser previous;
  private SessionHub session;
}

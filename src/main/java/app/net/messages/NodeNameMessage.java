/*
 * Associates a user with a name string for a session. The user is kept in the field named node.
 */
package app.net.messages;

import app.session.IrcUser;
import app.session.SessionHub;

public final class NodeNameMessage {

  public NodeNameMessage(SessionHub session, IrcUser user, String text) {
    this.session = session;
    node = user;
    name = text;
  }

  private IrcUser node;
  private String name;
  private SessionHub session;
}

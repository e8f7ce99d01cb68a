/*
 * Associates a user with a text label within a session and stores both as given.
 */
package app.net.messages;

import app.session.IrcUser;
import app.session.SessionHub;

public final class NodeLabel {

  public NodeLabel(SessionHub session, IrcUser user, String text) {
    this.session = session;
    node = user;
    label = text;
  }

  private IrcUser node;
  private String label;
  private SessionHub session;
}

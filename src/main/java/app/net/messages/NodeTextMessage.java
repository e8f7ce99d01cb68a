/*
 * Carries a text message sent from one user to another within a session. There is no constructor
 * for a channel recipient.
 */
package app.net.messages;

import app.session.IrcUser;
import app.session.SessionHub;

public final class NodeTextMessage {

  public NodeTextMessage(SessionHub session, IrcUser sender, IrcUser recipient, String message) {
    this.session = session;
    source = sender;
    target = recipient;
    text = message;
  }

  private IrcUser source;
  private String text;
  private IrcUser target;
  private SessionHub session;
}

/*
 * Carries one name string together with the session it belongs to.
 */
package app.net.messages;

import app.session.SessionHub;

public final class NameMessage {

  public NameMessage(SessionHub session, String text) {
    this.session = session;
    name = text;
  }

  private String name;
  private SessionHub session;
}

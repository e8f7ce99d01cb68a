/*
 * Carries one text string together with the session it belongs to.
 */
package app.net.messages;

import app.session.SessionHub;

public final class TextMessage {

  public TextMessage(SessionHub session, String message) {
    this.session = session;
    text = message;
  }

  private String text;
  private SessionHub session;
}

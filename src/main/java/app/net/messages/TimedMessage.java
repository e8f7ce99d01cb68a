/*
 * Carries a name and a text with an integer that the constructor receives as timeout but stores in
 * the field named code.
 */
package app.net.messages;

import app.session.SessionHub;

public final class TimedMessage {

  public TimedMessage(SessionHub session, int timeout, String name, String value) {
    this.session = session;
    code = timeout;
    this.name = name;
    text = value;
  }

  private int code;
  private String name;
  private String text;
  private SessionHub session;
}

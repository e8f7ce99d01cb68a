/*
 * Pairs a session with an array of arbitrary values and keeps the array reference as passed.
 */
package app.net.messages;

import app.session.SessionHub;

public final class ArgsMessage {

  public ArgsMessage(SessionHub session, Object values[]) {
    this.session = session;
    args = values;
  }

  private Object args[];
  private SessionHub session;
}

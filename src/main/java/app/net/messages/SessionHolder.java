/*
 * Holds nothing except a reference to the session it was created for.
 */
package app.net.messages;

import app.session.SessionHub;

public final class SessionHolder {

  public SessionHolder(SessionHub session) {
    this.session = session;
  }

  private SessionHub session;
}

/*
 * Records a response from a user to a user or a channel. The text argument becomes name and label
 * becomes value. The constructor chosen fills only target or only endpoint.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class ChannelResponse {

  public ChannelResponse(SessionHub session, IrcUser user, IrcUser recipient, String text,
      String label) {
    this.session = session;
    source = user;
    target = recipient;
    name = text;
    value = label;
  }

  public ChannelResponse(SessionHub session, IrcUser user, Channel chan, String text,
      String label) {
    this.session = session;
    source = user;
    endpoint = chan;
    name = text;
    value = label;
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

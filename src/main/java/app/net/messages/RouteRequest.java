/*
 * Describes a routing request for a user on a channel, tagged with a numeric mode that depends on
 * which constructor runs.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;
import app.session.TextValue;

public final class RouteRequest {

  public RouteRequest(SessionHub session, Channel channel, IrcUser user) {
    this.session = session;
    // The short form fixes mode at 1 and leaves options and peer null.
    mode = 1;
    endpoint = channel;
    node = user;
  }

  /**
   * Here the caller chooses the mode, and peer stays null.
   */
  public RouteRequest(SessionHub session, Channel channel, IrcUser user, int routeMode,
      TextValue text) {
    this.session = session;
    endpoint = channel;
    node = user;
    mode = routeMode;
    options = text;
  }

  public RouteRequest(SessionHub session, Channel channel, IrcUser user, TextValue text,
      IrcUser peerUser) {
    this.session = session;
    endpoint = channel;
    node = user;
    // The peer form always uses mode 4 and is the only one that sets peer.
    mode = 4;
    options = text;
    peer = peerUser;
  }

  public Channel getEndpoint() {
    return endpoint;
  }

  private int mode;
  private IrcUser node;
  private IrcUser peer;
  private TextValue options;
  private Channel endpoint;
  private SessionHub session;
}

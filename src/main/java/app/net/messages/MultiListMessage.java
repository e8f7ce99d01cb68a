/*
 * Groups four lists for one channel with a boolean flag. The identity parameter is stored in the
 * field named enabled. No size relation between the four lists is enforced.
 */
package app.net.messages;

import app.session.Channel;
import app.session.SessionHub;
import java.util.List;

public final class MultiListMessage {

  public MultiListMessage(SessionHub session, Channel channel, boolean identity, List first,
      List second, List third, List fourth) {
    this.session = session;
    endpoint = channel;
    enabled = identity;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  private Channel endpoint;
  private List first;
  private boolean enabled;
  private List second;
  private List third;
  private List fourth;
  private SessionHub session;
}

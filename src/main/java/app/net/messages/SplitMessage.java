/*
 * Holds a request from a user to a user or a channel. While being built, it splits the text at the
 * first space followed by a colon into head and tail.
 */
package app.net.messages;

import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;

public final class SplitMessage {

  public SplitMessage(SessionHub session, IrcUser sender, IrcUser recipient, String text, String label) {
    this.session = session;
    source = sender;
    target = recipient;
    name = text;
    value = label;
    // For example, "a b :c d" gives head "a b" and tail "c d", and "x :" gives tail "". Without
    // that separator, head and tail both stay null.
    String parts[] = label.split(" :", 2);
    if (parts.length == 2) {
      head = parts[0];
      tail = parts[1];
    }
  }

  public SplitMessage(SessionHub session, IrcUser user, Channel channel, String text, String line) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = text;
    value = line;
    String parts[] = line.split(" :", 2);
    if (parts.length == 2) {
      head = parts[0];
      tail = parts[1];
    }
  }

  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private String head;
  private String tail;
  private Channel endpoint;
  private SessionHub session;
}

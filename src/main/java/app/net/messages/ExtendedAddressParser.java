/*
 * Stores a user's request to a user or a channel and parses its raw line into a possibly quoted,
 * multi-word label, a numeric address, a port and an optional trailing number kept in timeout. Any
 * failure sets these to null, null, -1 and -1.
 */
package app.net.messages;

import app.session.ArgumentParser;
import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;
import java.net.InetAddress;
import java.util.StringTokenizer;

public final class ExtendedAddressParser {

  public ExtendedAddressParser(SessionHub session, IrcUser sender, IrcUser recipient, String text,
      String line) {
    this.session = session;
    source = sender;
    target = recipient;
    name = text;
    value = line;
    parseLine(line);
  }

  public ExtendedAddressParser(SessionHub session, IrcUser user, Channel channel, String text,
      String label) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = text;
    value = label;
    parseLine(label);
  }

  // Reads a label (which may be quoted and span several tokens), a numeric address, a port
  // and an optional trailing number.
  private void parseLine(String line) {
    try {
      StringTokenizer tokenizer = new StringTokenizer(line);
      // The first token is skipped, and the label starts at the second token.
      tokenizer.nextToken();
      String token = tokenizer.nextToken();
      if (token.charAt(0) == '"') {
        // A quoted label grows one token at a time until it is at least two characters long and
        // ends with a quote, so a lone quote token does not close it. If tokens run out, the
        // failure path runs. For example, the tokens "my, big and file" are joined into "my big
        // file", and the outer quotes are then removed.
        for (; token.length() < 2 || token.charAt(token.length() - 1) != '"'; token
            = (new StringBuilder(String.valueOf(token))).append(" ")
            .append(tokenizer.nextToken()).toString())
          ;
        token = token.substring(1, token.length() - 1);
      }
      label = token;
      token = tokenizer.nextToken();
      if (token.charAt(0) == '"')
        token = token.substring(1);
      if (token.charAt(token.length() - 1) == '"')
        token = token.substring(0, token.length() - 1);
      long bits

          = Long.parseLong(token);
      address = ArgumentParser.toAddress(bits);
      port = Integer.parseInt(tokenizer.nextToken());
      // The final number is optional. If it is missing or not numeric, timeout becomes 0 and the
      // rest of the parse is kept.
      try {
        timeout = Integer.parseInt(tokenizer.nextToken());
      } catch (Exception e) {
        timeout = 0L;
      }
    } catch (Exception e) {
      e.printStackTrace();
      label = null;
      address = null;
      port = -1;
      timeout = -1L;
    }
  }

  private String label;
  private InetAddress address;
  private int port;
  private long timeout;
  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

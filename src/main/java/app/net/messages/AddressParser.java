/*
 * Stores a user's request aimed at either another user or a channel and, while being built, parses
 * an address and a port out of its raw line. If parsing fails, address is null and port is -1.
 */
package app.net.messages;

import app.session.ArgumentParser;
import app.session.Channel;
import app.session.IrcUser;
import app.session.SessionHub;
import java.net.InetAddress;
import java.util.StringTokenizer;

public final class AddressParser {

  public AddressParser(SessionHub session, IrcUser sender, IrcUser recipient, String text, String line) {
    this.session = session;
    source = sender;
    target = recipient;
    name = text;
    value = line;
    // Parsing runs after value is assigned, so the raw line stays stored even when parsing fails.
    parseLine(line);
  }

  public AddressParser(SessionHub session, IrcUser user, Channel channel, String text,
      String line) {
    this.session = session;
    source = user;
    endpoint = channel;
    name = text;
    value = line;
    parseLine(line);
  }

  // Reads the numeric address (optionally quoted) from the third token and the port from the fourth.
  private void parseLine(String line) {
    try {
      StringTokenizer tokenizer = new StringTokenizer(line);
      // The first two tokens are skipped without being read. A line with fewer than four tokens
      // throws NoSuchElementException and ends in the failure path.
      tokenizer.nextToken();
      tokenizer.nextToken();
      String token = tokenizer.nextToken();
      if (token.charAt(0) == '"')
        token = token.substring(1);
      if (token.charAt(token.length() - 1) == '"')
        token = token.substring(0, token.length() - 1);
      // A token that is not a whole number, such as a dotted address, makes parseLong throw and
      // ends in the failure path.
      long bits

          = Long.parseLong(token);
      address = ArgumentParser.toAddress(bits);
      port = Integer.parseInt(tokenizer.nextToken());
    } catch (Exception e) {
      // Both fields are reset because address may already be set when only the port fails to
      // parse.
      e.printStackTrace();
      address = null;
      port = -1;
    }
  }

  private InetAddress address;
  private int port;
  private IrcUser source;
  private String name;
  private String value;
  private IrcUser target;
  private Channel endpoint;
  private SessionHub session;
}

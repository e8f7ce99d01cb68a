/*
 * Holds a WHOWAS result: the user looked up by the lower-cased chain key, and a real name.
 */
package app.session;

final class WhoWasEntry {
    final WhoWasHandler handler;

    IrcUser  ircUser;
    String   realName;

    WhoWasEntry(WhoWasHandler handler, String nickname) {
        this.handler  = handler; 
        this.ircUser  = handler.connection.session.findTarget(nickname);
    }
}

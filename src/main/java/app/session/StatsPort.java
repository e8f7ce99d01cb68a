/*
 * Holds one 212 command reply: name, port and two counts, each -1 when unparsable.
 */
package app.session;

final class StatsPort {
    final StatsHandler handler;

    String commandName;
    int    port;
    int    connections;
    int    maxConnections;

    StatsPort(StatsHandler handler) {
        this.handler = handler;
    }
}

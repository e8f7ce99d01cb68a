/*
 * Connection stages the chat state machine moves through, idle to joined.
 */
package com.jalveren.backstage;

enum IrcState {
    IRC_STATE_IDLE,
    IRC_STAT_CONNECTING,
    IRC_STAT_CONNECTED,
    IRC_STAT_LISTED,
    IRC_STAT_JOINED
}

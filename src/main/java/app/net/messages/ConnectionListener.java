/*
 * Callback interface that is told when a connection is made and when it ends.
 */
package app.net.messages;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {

  public abstract void onConnected();

  public abstract void onDisconnected();
}

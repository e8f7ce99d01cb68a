/*
 * Declares twenty-eight session callbacks. Eighteen take no argument. The other ten carry a
 * payload: a SessionHolder for an added or removed event, a RouteRequest for each of the four tab
 * events, and a DataRecord, EntryTable, RouteInfo or ItemSet for the last four. An implementor
 * must define all twenty-eight; extending SessionAdapter avoids writing empty bodies.
 */
package app.net.messages;

/**
 * Receives the session events SessionHub fans out to its listeners.
 */
public interface SessionListener {

  public abstract void onEventAdded(SessionHolder event);

  public abstract void onEventRemoved(SessionHolder event);

  public abstract void onStarted();

  public abstract void onStopped();

  public abstract void onPaused();

  public abstract void onResumed();

  public abstract void onReset();

  public abstract void onClosed();

  public abstract void onFocused();

  public abstract void onBlurred();

  public abstract void onRefreshed();

  public abstract void onLoaded();

  public abstract void onUnloaded();

  public abstract void onWindowClosed();

  public abstract void onCleared();

  public abstract void onFinished();

  public abstract void onCancelled();

  public abstract void onPrompted();

  public abstract void onAborted();

  public abstract void onCompleted();

  /**
   * The four tab callbacks share the RouteRequest type, so a listener tells them apart only by
   * which method is called.
   */
  public abstract void onTabAdded(RouteRequest request);

  public abstract void onTabRemoved(RouteRequest request);

  public abstract void onTabClosed(RouteRequest request);

  public abstract void onTabSelected(RouteRequest request);

  public abstract void onWindowChanged(DataRecord record);

  public abstract void onActionSent(EntryTable table);

  public abstract void onInputChanged(RouteInfo info);

  /**
   * NamesHandler builds an ItemSet from the nicknames it collects and passes it to the hub's
   * notifyRequested.
   */
  public abstract void onRequested(ItemSet items);
}

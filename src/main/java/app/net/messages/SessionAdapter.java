/*
 * Implements every SessionListener callback with an empty body, so a subclass overrides only the
 * events it needs and inherits no-ops for the rest. Because this class is not abstract, any method
 * added to SessionListener must also get an empty body here, or this class stops compiling.
 */
package app.net.messages;

/**
 * SessionListener with empty callbacks, to override only the events one needs.
 */
public class SessionAdapter implements SessionListener {

  /**
   * The event argument is ignored here; only an override receives and can use the SessionHolder.
   */
  public void onEventAdded(SessionHolder event) {}

  public void onEventRemoved(SessionHolder event) {}

  public void onStarted() {}

  public void onStopped() {}

  public void onPaused() {}

  public void onResumed() {}

  public void onReset() {}

  public void onClosed() {}

  public void onFocused() {}

  public void onBlurred() {}

  public void onRefreshed() {}

  public void onLoaded() {}

  public void onUnloaded() {}

  public void onWindowClosed() {}

  public void onCleared() {}

  public void onFinished() {}

  public void onCancelled() {}

  public void onPrompted() {}

  public void onAborted() {}

  public void onCompleted() {}

  /**
   * The four tab callbacks each take a RouteRequest and, like all the others, do nothing until
   * overridden.
   */
  public void onTabAdded(RouteRequest request) {}

  public void onTabRemoved(RouteRequest request) {}

  public void onTabClosed(RouteRequest request) {}

  public void onTabSelected(RouteRequest request) {}

  public void onWindowChanged(DataRecord record) {}

  public void onActionSent(EntryTable table) {}

  public void onInputChanged(RouteInfo info) {}

  public void onRequested(ItemSet items) {}
}

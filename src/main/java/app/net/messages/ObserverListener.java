/*
 * Declares twenty-two callbacks, none of which takes an argument. A listener therefore learns only
 * which event fired and must look up any related state elsewhere. Because the interface has no
 * default bodies, every implementor must define all twenty-two.
 */
package app.net.messages;

/**
 * Receives SessionHub's primary and secondary observer fan-outs; no callback takes an argument.
 */
public interface ObserverListener {

  /**
   * Paired events such as onBegin and onEnd, or onShown and onHidden, are separate methods, and
   * nothing here enforces the order in which they are called.
   */
  public abstract void onBegin();

  public abstract void onEnd();

  public abstract void onCancel();

  public abstract void onStart();

  public abstract void onReady();

  public abstract void onTimeout();

  public abstract void onRetry();

  public abstract void onError();

  public abstract void onWarning();

  public abstract void onProgress();

  public abstract void onUpdate();

  public abstract void onDone();

  public abstract void onHidden();

  public abstract void onShown();

  public abstract void onResized();

  public abstract void onMoved();

  public abstract void onFocused();

  public abstract void onBlurred();

  public abstract void onSuspended();

  public abstract void onResumed();

  public abstract void onClosed();

  public abstract void onRefreshed();
}

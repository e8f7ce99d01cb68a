package app.session;

final class NameSuffixSource
  implements Displayable
{
  final SessionHub hub;
  private int counter;

  NameSuffixSource(SessionHub sessionHub)
  {
    this.hub = sessionHub;
    this.counter = 0;
  }

  // First call yields "<id>_", second "_<id>", every later call null.
  @Override
  public final String getText()
  {
    // After 2^32 calls the int counter wraps back to 1, and the "<id>_" form returns.
    this.counter += 1;
    return this.counter == 1 ? new StringBuilder()
      .append(this.hub.getSessionId()).append("_").toString() : this.counter == 2 ? new StringBuilder()
      .append("_").append(this.hub.getSessionId()).toString() : null;
  }
}

/*
 * Runnable that, when run, reports a fixed error text through the stored callback. Action 1 sends
 * "Config not found", and every other value, including 0, sends "No bundle selected".
 */
package app.overlay;

public final class ErrorMessageTask implements Runnable {
  public final MessageCallback reporter;
  public final int action;

  public ErrorMessageTask(MessageCallback reporter, int action) {
    this.reporter = reporter;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0:
        reporter.onMessage("No bundle selected");
        break;
      case 1:
        reporter.onMessage("Config not found");
        break;
      default:
        reporter.onMessage("No bundle selected");
        break;
    }
  }
}

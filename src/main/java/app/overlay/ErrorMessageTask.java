package app.overlay;

import app.ui2.AppState;

/**
 * Reports a fixed error message. Action 1 reports "Config not found"; 0 and every other value
 * report "No bundle selected".
 */
public final class ErrorMessageTask implements Runnable {
  public final AppState reporter;
  public final int action;

  public ErrorMessageTask(AppState reporter, int action) {
    this.reporter = reporter;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0:
        reporter.reportError("No bundle selected");
        break;
      case 1:
        reporter.reportError("Config not found");
        break;
      default:
        reporter.reportError("No bundle selected");
        break;
    }
  }
}

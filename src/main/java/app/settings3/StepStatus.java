/*
 * Lists the states AdbCallbacks writes into AdbSetupFragment's stepStates map.
 */
package app.settings3;

public enum StepStatus {
  NOT_DONE,
  IN_PROGRESS,
  DONE,
}

/*
 * Lists the states a developer-options step can be in; updateStepButton picks label and enabled
 * state from them.
 */
package app.settings3;

public enum SetupState {
  NOT_DONE,
  IN_PROGRESS,
  DONE,
}

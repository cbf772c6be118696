/*
 * Callback contract pairing text messages with a completion signal.
 */
package app.ui2;

public interface MessageListener {
    void onDone();
    void onMessage(String msg);
}

/*
 * Reports a finished request through onDone, or passes a text message.
 */
package app.config;

public interface LoadCallback {
   void onDone();
   void onMessage(String message);
}

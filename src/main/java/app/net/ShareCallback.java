/*
 * Receives share outcomes: a text message, or a share code with its time.
 */
package app.net;

public abstract interface ShareCallback {
   public abstract void onMessage(String message);

   public abstract void onResult(String shareCode, String time);
}

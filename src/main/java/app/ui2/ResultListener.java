/*
 * Callback contract delivering text messages and a CloudConfig result.
 */
package app.ui2;

public interface ResultListener {
    void onMessage(String msg);
    void onResult(CloudConfig result);
}

/*
 * Callback for a config request: the loaded SensitivityProfile, or a text message.
 */
package app.config;

import app.ui2.SensitivityProfile;

public interface ConfigListener {
   void onLoaded(SensitivityProfile profile);
   void onMessage(String message);
}

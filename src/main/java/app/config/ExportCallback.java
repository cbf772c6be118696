/*
 * Callback for an export: onStart, then the resulting RemoteConfig.
 */
package app.config;

public interface ExportCallback {
   void onExported(RemoteConfig config);
   void onStart();
}

/*
 * Runs one job for a config manager, chosen by the integer taskType given at construction. The
 * target, payload, configName and callback fields are untyped, and each job casts them to the
 * types it expects. Jobs take four shapes. Some remove an entry and clear the manager's selection
 * when it matches configName. Some rebuild the list from native summaries and restore the per-user
 * saved selection from preferences. Some activate a config through NativeAuth and post the outcome
 * to the manager's mainHandler. The rest read a native config blob, parse its nodes and post them
 * back, releasing the native handle in a finally block before parsing.
 */
package app.ui2;

import android.os.Handler;
import android.util.Log;
import android.util.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.core.LayoutBehavior;
import app.layout.EdgeInsetsHelper;
import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay.ResultPanelCallback;
import app.overlay.SavedProfile;
import app.overlay3.Bundle2;
import app.overlay3.BundleItem;
import app.overlay3.ConfigCallback;
import app.overlay3.DPadButton;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.OverlayCallback;
import app.overlay3.PatternCallback;
import app.overlay3.PatternResultPresenter;
import app.overlay3.TokenCheckRunnable;
import app.recoil.EventMessage;
import app.settings3.UiTask;
import app.task.TaskHolder;
import eventauth.JsonValue;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.MappingToken;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import moe.heroman.eventtest.auth.RecognitionToken;

public final class ConfigTask implements Runnable {

	/**
	 * Selects the job in run(): values 0 to 15 pick specific jobs, and any other value falls
	 * through to syncUserData.
	 */
	public final int taskType;
	public final Object target;
	public final Object payload;
	/**
	 * Its meaning depends on the job. Removal jobs compare it with the selected id, so it must be
	 * non-null there. Refresh jobs store it as the user or bundle id. Activation and load jobs
	 * pass it as the first argument to NativeAuth.
	 */
	public final String configName;
	public final Object callback;

	/**
	 * Takes a Serializable payload with configName before it. Both constructors fill the same five
	 * fields, so parameter order is the only difference.
	 */
	public ConfigTask(Object target, String configName, Serializable payload, Object callback, int taskType) {
		this.taskType = taskType;
		this.target = target;
		this.configName = configName;
		this.payload = payload;
		this.callback = callback;
	}

	public ConfigTask(Object target, Object payload, String configName, Object callback, int taskType) {
		this.taskType = taskType;
		this.target = target;
		this.payload = payload;
		this.configName = configName;
		this.callback = callback;
	}

	@Override
	public final void run() {
		switch (taskType) {
			case 0:
				unregisterConfig();
				break;
			case 1:
				authenticateAndActivate();
				break;
			case 2:
				refreshConfigList();
				break;
			case 3:
				loadConfigNodes();
				break;
			case 4:
				prepareApplication();
				break;
			case 5:
				unregisterProfile();
				break;
			case 6:
				refreshProfileList();
				break;
			case 7:
				acquirePatternToken();
				break;
			case 8:
				unregisterBundle();
				break;
			case 9:
				activateBundleToken();
				break;
			case 10:
				removeConfig();
				break;
			case 11:
				refreshConfigData();
				break;
			case 12:
				fetchRemoteConfig();
				break;
			case 13:
				loadActivatedBundle();
				break;
			case 14:
				loadFromServer();
				break;
			case 15:
				unregisterSensitivity();
				break;
			default:
				syncUserData();
				break;
		}
	}

	/**
	 * Removes the payload entry from the recognition list. Only when configName equals the
	 * selected id does it clear the selection, release the held token and persist. The id is
	 * nulled before persistActive, so the stored value is the cleared one. The callback is always
	 * notified on the calling thread.
	 */
	private void unregisterConfig() {
		RecognitionConfigManager mgr = (RecognitionConfigManager) target;
		CloudConfig config = (CloudConfig) payload;
		SheetCallback cb = (SheetCallback) callback;
		mgr.configs.remove(config);
		String selId = mgr.selectedId;
		if (configName.equals(selId)) {
			mgr.selectedId = null;
			mgr.releaseToken();
			mgr.persistActive();
		}
		cb.onDone();
	}

	/**
	 * Activates a recognition config natively and hands the result to the main thread. A null
	 * token posts an AuthRunnable carrying error text in mode 0; otherwise one carrying the token
	 * in mode 1. The listener is reached only through those runnables.
	 */
	private void authenticateAndActivate() {
		RecognitionConfigManager mgr = (RecognitionConfigManager) target;
		String localId = (String) payload;
		MessageListener listener = (MessageListener) callback;
		Handler handler = mgr.mainHandler;
		LicenseSessionService.getInstance();
		RecognitionToken token = NativeAuth.activateRecognition(configName, localId);
		if (token == null) {
			String profileName = RecognitionConfigManager.resolveOverride("Failed to activate config");
			handler.post(new AuthRunnable(mgr, configName, localId, listener, profileName, 0));
		} else {
			handler.post(new AuthRunnable(mgr, configName, localId, token, listener, 1));
		}
	}

	/**
	 * Rebuilds the recognition list for the user in configName. The list is cleared and the old
	 * token released before refilling, so nothing from the previous list stays active. The payload
	 * must be a non-null array, since the for-each dereferences it.
	 */
	private void refreshConfigList() {
		RecognitionConfigManager mgr = (RecognitionConfigManager) target;
		NativeAuth.ConfigSummary[] summaries = (NativeAuth.ConfigSummary[]) payload;
		MessageListener listener = (MessageListener) callback;
		mgr.configId = configName;
		ArrayList configs = mgr.configs;
		configs.clear();
		mgr.releaseToken();
		for (NativeAuth.ConfigSummary s : summaries) {
			configs.add(RecognitionConfigManager.fromSummary(s));
		}
		// With no user there is no saved selection. For user "u1", the saved id is read from key
		// "active_recognition_config_u1".
		if (mgr.configId == null) {
			mgr.selectedId = null;
		} else {
			String prefKey = "active_recognition_config_" + mgr.configId;
			String savedId = mgr.prefs.getString(prefKey, null);
			mgr.selectedId = savedId;
		}
		String selId = mgr.selectedId;
		// A saved id that matches no entry in the new list is cleared and the cleared state
		// persisted, so the stale id is not tried again.
		if (selId != null && mgr.findConfig(selId) == null) {
			mgr.selectedId = null;
			mgr.persistActive();
		}
		String finalId = mgr.selectedId;
		// When a selection survives, completion is reported through setActiveConfig with the
		// listener. Otherwise onDone is called directly, and only if a listener was given.
		if (finalId != null) {
			mgr.setActiveConfig(finalId, listener);
		} else if (listener != null) {
			listener.onDone();
		}
	}

	/**
	 * Reads a recognition config's node blob and posts the parsed EditorNodes to the main thread
	 * with code 5. A zero handle means the lookup failed: an error message is posted instead and
	 * the method returns.
	 */
	private void loadConfigNodes() {
		RecognitionConfigManager mgr = (RecognitionConfigManager) target;
		String localId = (String) payload;
		DispatchHolder ctr = (DispatchHolder) callback;
		Handler handler = mgr.mainHandler;
		long token = NativeAuth.getRecognition(configName, localId);
		if (token == 0L) {
			String profileName = RecognitionConfigManager.resolveOverride("Failed to load config");
			handler.post(new FloatingMessageTask(ctr, profileName, 0));
			return;
		}
		byte[] data;
		// The handle is released in finally, so it is freed even if reading throws; parsing
		// happens only after release.
		try {
			data = NativeAuth.getConfigSealed(15, token);
		} finally {
			NativeAuth.releaseConfig(token);
		}
		ArrayList nodes = new ArrayList();
		// A null or empty blob posts an empty list. If parsing throws, the failure is logged and
		// the nodes parsed before it are still posted. Items for which parseNode returns null are
		// skipped.
		if (data != null && data.length != 0) {
			try {
				List values = LayoutBehavior.readTagList(data);
				for (Object item : values) {
					EditorNode node = RecognitionConfigManager.parseNode((JsonValue) item);
					if (node != null) nodes.add(node);
				}
			} catch (Exception e) {
				Log.e("RecoilRecognitionConfigManager", "Failed to parse recognition nodes", e);
			}
		}
		handler.post(new MainThreadTask(ctr, 5, nodes));
	}

	/**
	 * Activates a mapping config, then builds its runtime action list scaled to the current
	 * landscape screen size. Everything is posted to the main thread in a ConfigLoadTask.
	 */
	private void prepareApplication() {
		MappingConfigManager mgr = (MappingConfigManager) target;
		String localId = (String) payload;
		ConfigStepCallback editor = (ConfigStepCallback) callback;
		Handler handler = mgr.mainHandler;
		LicenseSessionService.getInstance();
		MappingToken token = NativeAuth.activateMapping(configName, localId);
		// On activation failure, a message with code 16 is posted and no nodes are built.
		if (token == null) {
			String profileName = MappingConfigManager.resolveBundleName("Failed to load config");
			handler.post(new MainThreadTask(editor, 16, profileName));
			return;
		}
		Size landscapeSize = DispatchHolder.getWindowHolder().getLandscapeSize();
		int screenW = landscapeSize.getWidth();
		int screenH = landscapeSize.getHeight();
		ArrayList nodes = null;
		// If configName or localId is null, or the mapping handle is zero, nodes stays null and
		// the ConfigLoadTask receives null.
		if (configName != null && localId != null) {
			long nativePtr = NativeAuth.getMapping(configName, localId);
			if (nativePtr == 0L) {
				Log.e("MappingConfigManager", "buildRuntimeNodes: mappingGet failed for " + localId);
			} else {
				byte[] data;
				int oriW, oriH;
				// The blob and the original width and height, read as ints 9 and 10, all come from
				// the same handle before it is released in finally.
				try {
					data = NativeAuth.getRuntimeConfigSealed(nativePtr);
					oriW = NativeAuth.getConfigInt(9, nativePtr);
					oriH = NativeAuth.getConfigInt(10, nativePtr);
				} finally {
					NativeAuth.releaseConfig(nativePtr);
				}
				nodes = new ArrayList();
				if (data != null && data.length != 0) {
					try {
						// Returns the indices of tag-list entries to keep. A null result keeps
						// every entry, while an empty array keeps none. For example, allowed {0,
						// 2} over three values keeps the first and the third.
						int[] allowed = NativeAuth.filterEntitledNodes(data, configName);
						List values = LayoutBehavior.readTagList(data);
						HashSet allowedIndices = new HashSet();
						if (allowed != null ) {
							for (int idx : allowed) allowedIndices.add(idx);
						}
						for (int i = 0; i < values.size(); i++) {
							if (allowed == null || allowedIndices.contains(i)) {
								JsonValue value = (JsonValue) values.get(i);
								// Group members are filtered for this configName before each value
								// becomes a BaseAction. Values for which createItem returns null
								// are dropped.
								MappingConfigManager.filterGroupMembers(value, configName);
								BaseAction action = ConfigRegistry.getInstance().createItem(value);
								if (action != null) nodes.add(action);
							}
						}
					} catch (Exception e) {
						Log.e("MappingConfigManager", "Failed to parse/filter runtime mapping nodes", e);
					}
				}
				// Scaling maps the nodes from the mapping's original size to the screen size. It
				// also runs when the blob was empty or parsing failed part-way, on whatever nodes
				// were collected.
				EdgeInsetsHelper.scaleNodes(nodes, oriW, oriH, screenW, screenH);
				nodes.size();
			}
		}
		handler.post(new ConfigLoadTask(mgr, configName, localId, token, editor, nodes));
	}

	/**
	 * Removes a saved mapping profile. When it is the active one, the active id is cleared and
	 * saved, the token released and the app-wide active config set to null before the callback
	 * runs.
	 */
	private void unregisterProfile() {
		MappingConfigManager mgr = (MappingConfigManager) target;
		SavedProfile config = (SavedProfile) payload;
		ResultPanelCallback cb = (ResultPanelCallback) callback;
		mgr.configs.remove(config);
		String selId = mgr.activeConfigId;
		if (configName.equals(selId)) {
			mgr.activeConfigId = null;
			mgr.saveActiveConfig();
			String resetId = mgr.activeConfigId;
			if (resetId != null) {
				mgr.findConfig(resetId);
			}
			mgr.activeConfigId = null;
			mgr.saveActiveConfig();
			mgr.releaseToken();
			AppState.getInstance().setActiveConfig(null);
		}
		cb.onDone();
	}

	/**
	 * Rebuilds the mapping list for the bundle id in configName, restoring the selection from key
	 * "active_config_" plus that id. The token is not released before refilling. It is released
	 * only when no selection survives, together with clearing AppState's active config.
	 */
	private void refreshProfileList() {
		MappingConfigManager mgr = (MappingConfigManager) target;
		NativeAuth.ConfigSummary[] summaries = (NativeAuth.ConfigSummary[]) payload;
		MessageCallback cb = (MessageCallback) callback;
		mgr.bundleId = configName;
		ArrayList configs = mgr.configs;
		configs.clear();
		for (NativeAuth.ConfigSummary s : summaries) {
			configs.add(MappingConfigManager.summaryToConfig(s));
		}
		if (mgr.bundleId == null) {
			mgr.activeConfigId = null;
		} else {
			String prefKey = "active_config_" + mgr.bundleId;
			String savedId = mgr.prefs.getString(prefKey, null);
			mgr.activeConfigId = savedId;
		}
		String selId = mgr.activeConfigId;
		if (selId != null && mgr.findConfig(selId) == null) {
			mgr.activeConfigId = null;
			mgr.saveActiveConfig();
		}
		configs.size();
		String finalId = mgr.activeConfigId;
		if (finalId != null) {
			// selectConfig gets no callback, so cb.onDone runs right after this branch. cb must be
			// non-null.
			mgr.selectConfig(finalId, null);
		} else {
			mgr.releaseToken();
			AppState.getInstance().setActiveConfig(null);
		}
		cb.onDone();
	}

	/**
	 * Refreshes the general pattern list for the user in configName. A pending pattern is applied
	 * with EventMessage(4) before the list is cleared and the token released. The saved id is read
	 * from key "active_general_pattern_config_" plus the user.
	 */
	private void acquirePatternToken() {
		GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) target;
		NativeAuth.ConfigSummary[] summaries = (NativeAuth.ConfigSummary[]) payload;
		PatternCallback cb = (PatternCallback) callback;
		mgr.applyPendingPattern(new EventMessage(4));
		mgr.currentUserId = configName;
		ArrayList configs = mgr.configs;
		configs.clear();
		mgr.releaseToken();
		for (NativeAuth.ConfigSummary s : summaries) {
			configs.add(GeneralPatternConfigManager.summaryToConfig(s));
		}
		if (mgr.currentUserId == null) {
			mgr.activeConfigId = null;
		} else {
			String prefKey = "active_general_pattern_config_" + mgr.currentUserId;
			String savedId = mgr.prefs.getString(prefKey, null);
			mgr.activeConfigId = savedId;
		}
		String selId = mgr.activeConfigId;
		if (selId != null && mgr.findConfig(selId) == null) {
			mgr.activeConfigId = null;
			mgr.persistActiveConfig();
		}
		String finalId = mgr.activeConfigId;
		if (finalId != null) {
			// When a selection is activated, completion is routed through TaskHolder(27, cb).
			// Otherwise cb.onDone runs directly if cb is non-null.
			mgr.setActiveConfig(finalId, new TaskHolder(27, cb));
		} else if (cb != null) {
			cb.onDone();
		}
	}

	/**
	 * Pattern counterpart of the recognition removal: the selection is cleared, the token released
	 * and the state persisted only when configName is the active id.
	 */
	private void unregisterBundle() {
		GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) target;
		Bundle2 config = (Bundle2) payload;
		PatternResultPresenter cb = (PatternResultPresenter) callback;
		mgr.configs.remove(config);
		String selId = mgr.activeConfigId;
		if (configName.equals(selId)) {
			mgr.activeConfigId = null;
			mgr.releaseToken();
			mgr.persistActiveConfig();
		}
		cb.onDone();
	}

	/**
	 * Activates a pattern config. Failure posts an AuthRunnable in mode 4 with error text. On
	 * success, the token's intensity is read on this thread, narrowed to float, and posted with
	 * the token in a TokenCheckRunnable in mode 0.
	 */
	private void activateBundleToken() {
		GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) target;
		String localId = (String) payload;
		PatternCallback cb = (PatternCallback) callback;
		Handler handler = mgr.mainHandler;
		PatternToken token = NativeAuth.activatePattern(configName, localId);
		if (token == null) {
			String profileName = GeneralPatternConfigManager.resolveName("Failed to load config");
			handler.post(new AuthRunnable(mgr, configName, localId, cb, profileName, 4));
		} else {
			float intensity = (float) NativeAuth.getIntensity(token);
			handler.post(new TokenCheckRunnable(mgr, configName, localId, token, cb, intensity, 0));
		}
	}

	/**
	 * Removes a general recognition entry. The selection is matched by activeConfigGuid rather
	 * than by an id field.
	 */
	private void removeConfig() {
		GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) target;
		BundleItem config = (BundleItem) payload;
		OverlayCallback cb = (OverlayCallback) callback;
		mgr.configs.remove(config);
		String selId = mgr.activeConfigGuid;
		if (configName.equals(selId)) {
			mgr.activeConfigGuid = null;
			mgr.releaseToken();
			mgr.saveActiveConfig();
		}
		cb.onDone();
	}

	/**
	 * Rebuilds the general recognition list under key "active_general_recognition_config_" plus
	 * the user. setActiveConfig gets a null callback, so cb.onDone runs whether or not a selection
	 * survives.
	 */
	private void refreshConfigData() {
		GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) target;
		NativeAuth.ConfigSummary[] summaries = (NativeAuth.ConfigSummary[]) payload;
		ConfigCallback cb = (ConfigCallback) callback;
		mgr.userId = configName;
		ArrayList configs = mgr.configs;
		configs.clear();
		mgr.releaseToken();
		for (NativeAuth.ConfigSummary s : summaries) {
			configs.add(GeneralRecognitionConfigManager.configFromSummary(s));
		}
		if (mgr.userId == null) {
			mgr.activeConfigGuid = null;
		} else {
			String prefKey = "active_general_recognition_config_" + mgr.userId;
			String savedId = mgr.prefs.getString(prefKey, null);
			mgr.activeConfigGuid = savedId;
		}
		String selId = mgr.activeConfigGuid;
		if (selId != null && mgr.findByGuid(selId) == null) {
			mgr.activeConfigGuid = null;
			mgr.saveActiveConfig();
		}
		String finalId = mgr.activeConfigGuid;
		if (finalId != null) {
			mgr.setActiveConfig(finalId, null);
		}
		if (cb != null) {
			cb.onDone();
		}
	}

	/**
	 * Same activation flow as authenticateAndActivate for the general recognition manager, using
	 * AuthRunnable modes 8 for failure and 9 for success.
	 */
	private void fetchRemoteConfig() {
		GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) target;
		String localId = (String) payload;
		ConfigCallback cb = (ConfigCallback) callback;
		Handler handler = mgr.mainHandler;
		LicenseSessionService.getInstance();
		RecognitionToken token = NativeAuth.activateRecognition(configName, localId);
		if (token == null) {
			String profileName = GeneralRecognitionConfigManager.resolveId("Failed to activate config");
			handler.post(new AuthRunnable(mgr, configName, localId, cb, profileName, 8));
		} else {
			handler.post(new AuthRunnable(mgr, configName, localId, token, cb, 9));
		}
	}

	/**
	 * Same blob-loading flow as loadConfigNodes, but it builds DPadButton nodes. Failure posts a
	 * FloatingMessageTask in mode 2, and results are posted in a UiTask with code 22.
	 */
	private void loadActivatedBundle() {
		GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) target;
		String localId = (String) payload;
		TaskHolder ctr = (TaskHolder) callback;
		Handler handler = mgr.mainHandler;
		long token = NativeAuth.getRecognition(configName, localId);
		if (token == 0L) {
			String profileName = GeneralRecognitionConfigManager.resolveId("Failed to load config");
			handler.post(new FloatingMessageTask(ctr, profileName, 2));
			return;
		}
		byte[] data;
		try {
			data = NativeAuth.getConfigSealed(15, token);
		} finally {
			NativeAuth.releaseConfig(token);
		}
		ArrayList nodes = new ArrayList();
		if (data != null && data.length != 0) {
			try {
				List values = LayoutBehavior.readTagList(data);
				for (Object item : values) {
					DPadButton node = GeneralRecognitionConfigManager.nodeFromTlv((JsonValue) item);
					if (node != null) nodes.add(node);
				}
			} catch (Exception e) {
				Log.e("GeneralRecognitionConfigManager", "Failed to parse recognition nodes", e);
			}
		}
		handler.post(new UiTask(ctr, 22, nodes));
	}

	/**
	 * Same flow as the other refreshes: commit a staged edit, then clear the list and the active
	 * state, then restore the saved selection per user.
	 */
	private void loadFromServer() {
		RCConfigManager mgr = (RCConfigManager) target;
		NativeAuth.ConfigSummary[] summaries = (NativeAuth.ConfigSummary[]) payload;
		LoadCallback cb = (LoadCallback) callback;
		mgr.commitPending(new EventMessage(13));
		mgr.userId = configName;
		ArrayList configs = mgr.configs;
		configs.clear();
		// clearActive here takes the place of releaseToken in the other refreshes. For user "u1",
		// the selection is read from "active_rc_config_u1".
		mgr.clearActive();
		for (NativeAuth.ConfigSummary s : summaries) {
			configs.add(RCConfigManager.toConfigEntry(s));
		}
		if (mgr.userId == null) {
			mgr.activeConfigId = null;
		} else {
			String prefKey = "active_rc_config_" + mgr.userId;
			String savedId = mgr.prefs.getString(prefKey, null);
			mgr.activeConfigId = savedId;
		}
		String selId = mgr.activeConfigId;
		if (selId != null && mgr.findConfig(selId) == null) {
			mgr.activeConfigId = null;
			mgr.persistActive();
		}
		String finalId = mgr.activeConfigId;
		if (finalId != null) {
			mgr.setActiveConfig(finalId, null);
		}
		if (cb != null) {
			cb.onDone();
		}
	}

	/**
	 * Removes a sensitivity profile. Only when it is active is the id cleared, the active state
	 * released and the cleared id persisted, in that order.
	 */
	private void unregisterSensitivity() {
		RCConfigManager mgr = (RCConfigManager) target;
		SensitivityProfile config = (SensitivityProfile) payload;
		ResultViewCallback cb = (ResultViewCallback) callback;
		mgr.configs.remove(config);
		String selId = mgr.activeConfigId;
		if (configName.equals(selId)) {
			mgr.activeConfigId = null;
			mgr.clearActive();
			mgr.persistActive();
		}
		cb.onDone();
	}

	/**
	 * Default job for any unmatched taskType. It is the pattern activation flow on the RC manager,
	 * using AuthRunnable mode 10 on failure and TokenCheckRunnable mode 1 on success.
	 */
	private void syncUserData() {
		RCConfigManager mgr = (RCConfigManager) target;
		String localId = (String) payload;
		LoadCallback cb = (LoadCallback) callback;
		Handler handler = mgr.mainHandler;
		PatternToken token = NativeAuth.activatePattern(configName, localId);
		if (token == null) {
			String profileName = RCConfigManager.resolveError("Failed to load config");
			handler.post(new AuthRunnable(mgr, configName, localId, cb, profileName, 10));
		} else {
			float intensity = (float) NativeAuth.getIntensity(token);
			handler.post(new TokenCheckRunnable(mgr, configName, localId, token, cb, intensity, 1));
		}
	}
}

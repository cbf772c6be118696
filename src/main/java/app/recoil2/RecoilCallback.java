package app.recoil2;

import app.config.LoadCallback;
import app.ui2.MessageListener;

/** RecoilCallback — callback of the PUBG config loads (RCConfigManager and RecognitionConfigManager.loadConfig). */
public interface RecoilCallback extends LoadCallback, MessageListener {
}

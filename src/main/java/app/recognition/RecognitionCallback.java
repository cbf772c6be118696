package app.recognition;

import java.util.ArrayList;

import app.core.RecoilModuleTask;
import app.ui2.CloudConfig;
import app.ui2.MessageListener;
import app.ui2.RecognitionConfigManager;
import app.ui2.ResultListener;

/**
 * RecognitionCallback — saves recognition nodes edited on top of an official config: once the
 * personal copy is created, the nodes are saved into it, then it is made active, and done is told.
 */
public final class RecognitionCallback implements ResultListener, MessageListener {
    public final RecognitionConfigManager manager;
    public final RecoilModuleTask done;
    public final ArrayList nodes;
    public CloudConfig created;

    /** ns, officialGuid, official and kind name what is copied; the manager's state covers them. */
    public RecognitionCallback(RecognitionConfigManager manager, String ns, String officialGuid, RecoilModuleTask done,
                               ArrayList nodes, CloudConfig official, int kind) {
        this.manager = manager;
        this.done = done;
        this.nodes = nodes;
    }

    @Override
    public void onResult(CloudConfig result) {
        created = result;
        manager.duplicateConfig(result.guid, nodes, this);
    }

    @Override
    public void onDone() {
        manager.setActiveConfig(created.guid, done);
    }

    @Override
    public void onMessage(String message) {
        done.onMessage(message);
    }
}

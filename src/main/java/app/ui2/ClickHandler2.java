package app.ui2;

import android.os.Handler;
import android.view.View;

/**
 * Click listener for a config row; {@code kind} selects the action.
 */
public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final ConfigDialog owner;
    public final CloudConfig item;

    public ClickHandler2(ConfigDialog owner, CloudConfig item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        // Kinds 0 and 1 remove the popup before submitting bundle action 1 or 2 respectively.
        switch( kind ) {
            case 0: {
                ConfigDialog ownerGet2 = owner;
                ownerGet2.removePopup(ownerGet2.popupOverlay);
                owner.submitBundleAction(item, 1);
                break;
            }
            case 1: {

                ConfigDialog ownerGet1 = owner;
                ownerGet1.removePopup(ownerGet1.popupOverlay);
                owner.submitBundleAction(item, 2);
                break;
            }
            default:{
                RecognitionConfigManager mgr = RecognitionConfigManager.getInstance();
                String selectedId = mgr.selectedId;
                // guid must not be null, because equals is called on it.
                String guid = item.guid;

                boolean selected = guid.equals(selectedId);

                SheetCallback callbackRec = new SheetCallback(owner, selected);

                RecognitionConfigManager manager = RecognitionConfigManager.getInstance();

                final Handler mainHandler = manager.mainHandler;
                // Errors are posted to the main handler: 0 when no configId is set, 1 when guid
                // matches no config. Only when both exist does the work run on the manager's
                // executor.
                if (manager.configId == null) {
                    mainHandler.post(new ErrorNotifier(callbackRec, 0));
                    return;
                }
                final CloudConfig config = manager.findConfig(guid);
                if (config == null) {
                    mainHandler.post(new ErrorNotifier(callbackRec, 1));
                    return;
                }

                final String configId = manager.configId;

                manager.executor.execute(new AuthRunnable(manager, configId, guid, callbackRec, config, 2));
            }break;
        }
    }
}

package app.recoil2;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.concurrent.Callable;

import app.core.LayoutBehavior;
import app.core.ProfileInstallerHelper;
import app.ui2.AttachmentSlot;
import app.ui2.RecognitionConfigManager;
import attachment.vision.FlagPair;
import attachment.vision.ScopeRecognizer;
import attachment.vision.ScopeResult;

/**
 * StanceDetectTask — one recognition step run beside the weapon detectors: kind 0 reads the
 * crouch button and kind 1 the prone button (a FlagPair each), kind 2 the scope (a ScopeResult),
 * each from a capture of its node's screen region.
 */
public final class StanceDetectTask implements Callable {
    public final RecoilManager manager;
    public final int kind;

    public StanceDetectTask(RecoilManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        AttachmentSlot slot = kind == 0 ? AttachmentSlot.CROUCH : kind == 1 ? AttachmentSlot.PRONE : AttachmentSlot.SCOPE;
        Rect rect = RecognitionConfigManager.getInstance().getSlotRect(slot);
        Bitmap capture = rect == null ? null : ProfileInstallerHelper.getInstance().captureScreenRegion(rect);
        if (capture == null) {
            return kind == 2 ? new ScopeResult(false, null) : new FlagPair(false, false);
        }
        try {
            return kind == 2 ? ScopeRecognizer.recognizeScope(manager.context, capture)
                    : LayoutBehavior.analyzeBitmap(capture, 44.0d);
        } finally {
            capture.recycle();
        }
    }
}

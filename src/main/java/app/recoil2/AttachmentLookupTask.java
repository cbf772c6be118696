package app.recoil2;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.concurrent.Callable;

import app.core.ProfileInstallerHelper;
import app.ui2.AttachmentSlot;
import app.ui2.RecognitionConfigManager;
import attachment.vision.AttachmentRecognizer;
import attachment.vision.Config;
import attachment.vision.Template;

/**
 * AttachmentLookupTask — recognises the attachment in one slot of a weapon (which: 1/2 muzzle of
 * weapon 1/2, 3/4 grip, 5/0 stock) from its screen region; "无" when the weapon takes no such
 * attachment or nothing can be captured.
 */
public final class AttachmentLookupTask implements Callable<Config> {
    public final RecoilManager manager;
    public final String weaponId;
    public final int which;

    public AttachmentLookupTask(RecoilManager manager, String weaponId, int which) {
        this.manager = manager;
        this.weaponId = weaponId;
        this.which = which;
    }

    @Override
    public final Config call() {
        AttachmentSlot[] slots = {AttachmentSlot.STOCK_2, AttachmentSlot.MUZZLE_1, AttachmentSlot.MUZZLE_2,
                AttachmentSlot.GRIP_1, AttachmentSlot.GRIP_2, AttachmentSlot.STOCK_1};
        // 1 muzzle, 2 grip, 3 stock, as AttachmentRecognizer counts them.
        int type = which == 0 ? 3 : (which + 1) / 2;
        Template[] templates = type == 1 ? AttachmentRecognizer.muzzleTemplates
                : type == 2 ? AttachmentRecognizer.gripTemplates : AttachmentRecognizer.stockTemplates;
        Rect rect = AttachmentRecognizer.supportsSlot(type - 1, weaponId)
                ? RecognitionConfigManager.getInstance().getSlotRect(slots[which]) : null;
        Bitmap capture = rect != null ? ProfileInstallerHelper.captureScreenRegion(rect) : null;
        if (capture == null) {
            Config none = new Config();
            none.level = 2;
            none.placeholder = "无";
            return none;
        }
        try {
            return AttachmentRecognizer.recognizeAttachment(capture, type, templates);
        } finally {
            capture.recycle();
        }
    }
}

/*
 * Click handler that puts the stored share code on the system clipboard as plain text and then
 * shows a localized copied notice. The copy step is the same in every branch. Mode decides only
 * where the notice goes: to FloatingPanel for mode 2, and to the FloatingService toast for every
 * other value. Both constructors only store the code, context and mode, so each click repeats the
 * whole copy.
 */
package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.overlay.FloatingPanel;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class ShareCodeClickListener implements View.OnClickListener {
    /**
     * Text copied to the clipboard on every click.
     */
    public final String shareCode;
    /**
     * Used both to reach the clipboard service and to resolve the copied string resource.
     */
    public final Context context;
    /**
     * Chooses the notice channel in onClick; values outside 0 to 3 take the default branch.
     */
    public final int mode;

    // The frame is not used.
    public ShareCodeClickListener(FrameLayout frame, Context ctx, String shareCode, int mode) {
        this.mode = mode;
        this.context = ctx;
        this.shareCode = shareCode;
    }

    /**
     * Same as the other constructor, without the frame argument.
     */
    public ShareCodeClickListener(Context ctx, String shareCode, int mode) {
        this.mode = mode;
        context = ctx;
        this.shareCode = shareCode;
    }


    @Override
    public final void onClick(View v) {
        // Mode 2 tells the mapping panel through FloatingPanel; every other mode shows the overlay
        // toast through FloatingService.showToast.
        switch (mode) {
            case 0: {
                Context ctx = context;
                // The clipboard service is looked up on each click, not kept between clicks.
                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // share_code is the clip's label, and setPrimaryClip replaces whatever the
                // clipboard held before.
                ClipData data = ClipData.newPlainText("share_code", shareCode);
                cm.setPrimaryClip(data);
                // The notice text comes from R.string.copied, resolved through the stored context.
                FloatingService.showToast(context.getString(R.string.copied));
            } break;
            case 1: {
                Context ctx = context;
                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("share_code", shareCode);
                cm.setPrimaryClip(data);
                FloatingService.showToast(context.getString(R.string.copied));
            } break;
            case 2: {
                Context ctx = context;
                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("share_code", shareCode);
                cm.setPrimaryClip(data);
                FloatingPanel.showMessage(context.getString(R.string.copied));
            } break;
            case 3: {
                Context ctx = context;
                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("share_code", shareCode);
                cm.setPrimaryClip(data);
                FloatingService.showToast(context.getString(R.string.copied));
            } break;
            default: {
                Context ctx = context;
                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("share_code", shareCode);
                cm.setPrimaryClip(data);
                FloatingService.showToast(context.getString(R.string.copied));
            } break;
        }
    }
}

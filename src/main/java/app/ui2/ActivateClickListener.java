package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.bridge.ViewManagerDelegate;
import app.net.ShareManager;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * ActivateClickListener — the import button of a "share code" popup: a valid code is imported,
 * and the result goes to the panel (kind 0 ConfigPanelView, 1 ConfigDialog, 2 the mapping
 * FloatingPanel, 3 FloatingPanelView, 4 BundlePickerView); otherwise the code hint is shown again.
 */
public final class ActivateClickListener implements View.OnClickListener {
    /** The ViewManagerDelegate kind by which MainThreadTask finds the panel again. */
    public static final int[] DELEGATE_KINDS = {1, 2, 10, 16, 22};

    public final Object panel;
    public final EditText input;
    public final Context context;
    public final int kind;

    /** button is the import badge itself. */
    public ActivateClickListener(Object panel, EditText input, Context context, TextView button, int kind) {
        this.panel = panel;
        this.input = input;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        String code = input.getText().toString().trim();
        if (!ShareManager.isValidShareCode(code)) {
            FloatingService.showToast(context.getString(R.string.share_code_hint));
            return;
        }
        ShareManager.getInstance().exportShare(code, new ViewManagerDelegate(context, panel, DELEGATE_KINDS[kind]));
    }
}

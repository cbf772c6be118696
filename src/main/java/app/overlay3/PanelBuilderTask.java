package app.overlay3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings3.UiTask;
import app.ui.UiUtils;
import app.ui2.ActivateClickListener;
import app.ui2.AuthRunnable;
import app.ui2.ClickActionHandler;
import app.ui2.CopyClickListener;
import moe.heroman.eventtest.R;

/**
 * PanelBuilderTask — the actions of a FloatingPanelView, the general-pattern twin of
 * PanelBuilderRunnable: 0 rename, 1 delete and 2 share dialogs for the selected pattern, 3 the
 * share-code import dialog, 4 attach and 5 detach the panel window, 6 refresh the list after
 * showing, 7 relayout.
 */
public final class PanelBuilderTask implements Runnable {
    public final FloatingPanelView panel;
    public final int kind;

    public PanelBuilderTask(FloatingPanelView panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void run() {
        FloatingPanelView p = panel;
        Context context = p.getContext();
        Bundle2 bundle = p.selectedBundle;
        switch (kind) {
            case 0: {
                if (bundle == null) return;
                EditText input = new EditText(context);
                input.setText(bundle.name);
                input.setTextColor(Color.WHITE);
                input.setBackgroundColor(0xFF1A1A1A);
                input.setPadding(p.dpToPx(8), p.dpToPx(8), p.dpToPx(8), p.dpToPx(8));
                input.setFocusableInTouchMode(true);
                LinearLayout dialog = dialog(context.getString(R.string.rename_title));
                dialog.addView(input);
                dialog.addView(buttons(context.getString(R.string.save), 0xFF4CAF50,
                        new ClickActionHandler(p, input, bundle, 8)));
                p.showPopup(dialog);
                input.postDelayed(new UiTask(p, 12, input), 200L);
                return;
            }
            case 1: {
                if (bundle == null) return;
                LinearLayout dialog = dialog(context.getString(R.string.delete_title));
                TextView text = new TextView(context);
                text.setText(String.format(context.getString(R.string.delete_confirm_format), bundle.name));
                text.setTextColor(0xFFCCCCCC);
                text.setTextSize(14);
                dialog.addView(text);
                dialog.addView(buttons(context.getString(R.string.delete), 0xFFF44336, v -> delete(bundle)));
                p.showPopup(dialog);
                return;
            }
            case 2: {
                if (bundle == null) return;
                LinearLayout dialog = dialog(context.getString(R.string.share_title));
                dialog.addView(p.createOptionCard(context.getString(R.string.share_local), context.getString(R.string.share_local_desc), v -> {
                    p.dismissPopup(p.popupOverlay);
                    p.applyPreset(bundle, 1);
                }));
                dialog.addView(p.createOptionCard(context.getString(R.string.share_cloud), context.getString(R.string.share_cloud_desc), v -> {
                    p.dismissPopup(p.popupOverlay);
                    p.applyPreset(bundle, 2);
                }));
                p.showPopup(dialog);
                return;
            }
            case 3: {
                LinearLayout dialog = dialog(context.getString(R.string.import_title));
                EditText input = new EditText(context);
                input.setHint(R.string.share_code_hint);
                input.setTextColor(Color.WHITE);
                input.setSingleLine(true);
                input.setBackgroundColor(0xFF1A1A1A);
                input.setPadding(p.dpToPx(10), p.dpToPx(10), p.dpToPx(10), p.dpToPx(10));
                dialog.addView(input);
                TextView activate = p.createBadge(0xFF4CAF50, context.getString(R.string.import_code));
                activate.setOnClickListener(new ActivateClickListener(p, input, context, activate, 3));
                LinearLayout row = buttons(null, 0, null);
                View paste = p.createBadge(0xFF2196F3, context.getString(R.string.paste));
                paste.setOnClickListener(new CopyClickListener(context, input, 3));
                row.addView(paste, 0);
                row.addView(activate, 1);
                dialog.addView(row);
                p.showPopup(dialog);
                return;
            }
            case 4:
                p.windowManager.addView(p, p.windowParams);
                return;
            case 5:
                if (p.getParent() != null) {
                    p.windowManager.removeView(p);
                }
                return;
            case 6:
                p.refreshBundleList(p.selectedCategory);
                return;
            default:
                p.updatePadding();
                p.requestLayout();
                p.invalidate();
        }
    }

    private LinearLayout dialog(String title) {
        LinearLayout dialog = new LinearLayout(panel.getContext());
        dialog.setOrientation(LinearLayout.VERTICAL);
        int pad = panel.dpToPx(16);
        GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, pad, pad, pad, pad);
        background.setColor(0xFF2A2A2A);
        background.setCornerRadius(panel.dpToPx(8));
        dialog.setBackground(background);
        TextView text = new TextView(panel.getContext());
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        text.setTypeface(null, Typeface.BOLD);
        text.setPadding(0, 0, 0, panel.dpToPx(12));
        dialog.addView(text);
        return dialog;
    }

    /** A right-aligned row with cancel and, when label is set, a confirm button. */
    private LinearLayout buttons(String label, int color, View.OnClickListener confirm) {
        LinearLayout row = new LinearLayout(panel.getContext());
        row.setGravity(Gravity.END);
        row.setPadding(0, panel.dpToPx(12), 0, 0);
        View cancel = panel.createBadge(0xFF666666, panel.getContext().getString(R.string.cancel));
        cancel.setOnClickListener(v -> panel.dismissPopup(panel.popupOverlay));
        row.addView(cancel);
        if (label != null) {
            View ok = panel.createBadge(color, label);
            ok.setOnClickListener(confirm);
            row.addView(ok);
        }
        return row;
    }

    /** Deletes the pattern on the manager's executor; PatternResultPresenter kind 0 reports it. */
    private void delete(Bundle2 bundle) {
        panel.dismissPopup(panel.popupOverlay);
        GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
        PatternResultPresenter callback = new PatternResultPresenter(panel, 0);
        String userId = manager.currentUserId;
        if (userId == null || manager.findConfig(bundle.guid) == null) {
            manager.mainHandler.post(new OfficialToastRunnable(callback, userId == null ? 1 : 2));
            return;
        }
        manager.executor.execute(new AuthRunnable(manager, userId, bundle.guid, callback, bundle, 6));
    }
}

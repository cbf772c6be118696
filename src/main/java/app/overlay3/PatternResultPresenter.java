package app.overlay3;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.ShareCallback;
import app.settings3.UiTask;
import app.ui2.ShareCodeClickListener;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * PatternResultPresenter — delete (kind 0), share (1), create (2) and rename (3) results of the
 * general patterns, shown on a FloatingPanelView. View work is posted to the panel.
 */
public final class PatternResultPresenter implements PatternCallback, ShareCallback, ConfigLoadCallback {
    public final int kind;
    public final FloatingPanelView presenter;

    public PatternResultPresenter(FloatingPanelView presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public void onDone() {
        FloatingPanelView panel = presenter;
        panel.post(() -> {
            panel.setLoading(false);
            panel.dismissPopup(panel.popupOverlay);
            panel.refreshBundleList(panel.selectedCategory);
            FloatingService.instance.dispatchToController(panel.getContext().getString(R.string.deleted));
        });
    }

    @Override
    public void onLoaded(Bundle2 bundle) {
        presenter.post(new UiTask(this, 11, bundle));
    }

    /** Only kind 1 shows the incoming message, formatted into a resource string. */
    @Override
    public void onMessage(String message) {
        Context context = presenter.getContext();
        switch (kind) {
            case 0:
                FloatingService.instance.dispatchToController(context.getString(R.string.delete_failed));
                return;
            case 1:
                FloatingService.instance.dispatchToController(String.format(context.getString(R.string.share_failed_format), message));
                return;
            case 2:
                presenter.post(() -> presenter.setLoading(false));
                FloatingService.instance.dispatchToController(context.getString(R.string.create_failed));
                return;
            default:
                FloatingService.instance.dispatchToController(context.getString(R.string.rename_failed));
        }
    }

    /** Shows the share code with copy and close buttons; call on the UI thread. */
    @Override
    public void onResult(String code, String description) {
        FloatingPanelView panel = presenter;
        Context context = panel.getContext();
        LinearLayout dialog = new LinearLayout(context);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setBackgroundColor(0xFF2A2A2A);
        dialog.setPadding(panel.dpToPx(14), panel.dpToPx(14), panel.dpToPx(14), panel.dpToPx(14));
        TextView title = new TextView(context);
        title.setText(R.string.share_result_title);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(15);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 0, 0, panel.dpToPx(6));
        dialog.addView(title);
        TextView desc = new TextView(context);
        desc.setText(description);
        desc.setTextColor(0xFFAAAAAA);
        desc.setTextSize(12);
        desc.setPadding(0, 0, 0, panel.dpToPx(12));
        dialog.addView(desc);
        TextView codeText = new TextView(context);
        codeText.setText(code);
        codeText.setTextColor(0xFF4CAF50);
        codeText.setTextSize(14);
        codeText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        codeText.setGravity(Gravity.CENTER);
        codeText.setPadding(panel.dpToPx(10), panel.dpToPx(10), panel.dpToPx(10), panel.dpToPx(10));
        codeText.setTextIsSelectable(true);
        GradientDrawable codeBackground = new GradientDrawable();
        codeBackground.setColor(0xFF1A1A1A);
        codeBackground.setCornerRadius(panel.dpToPx(6));
        codeText.setBackground(codeBackground);
        dialog.addView(codeText);
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setPadding(0, panel.dpToPx(12), 0, 0);
        View share = panel.createBadge(0xFF4CAF50, context.getString(R.string.copy_share_code));
        share.setOnClickListener(new ShareCodeClickListener(context, code, 3));
        buttonRow.addView(share);
        View gap = new View(context);
        gap.setLayoutParams(new LinearLayout.LayoutParams(panel.dpToPx(10), 1));
        buttonRow.addView(gap);
        View close = panel.createBadge(0xFF666666, context.getString(R.string.close));
        close.setOnClickListener(v -> panel.dismissPopup(panel.popupOverlay));
        buttonRow.addView(close);
        dialog.addView(buttonRow);
        panel.showPopup(dialog);
    }
}

/*
 * Reports the outcomes of config operations on a ConfigPanelView. One object serves as load, share
 * and config listener, and kind picks the failure toast in onMessage and the success action in
 * onDone. Kind 0 reports rename results, kind 1 delete, kind 2 share, and higher kinds create.
 * onResult builds a share result popup around the returned code, and onLoaded ends a successful
 * create by reapplying the tab mode.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ConfigListener;
import app.config.LoadCallback;
import app.net.ShareCallback;
import moe.heroman.eventtest.R;

/**
 * Load, share and config callbacks reported on a {@link ConfigPanelView};
 * {@code kind} selects the reaction.
 */
public final class ResultViewCallback implements LoadCallback, ShareCallback, ConfigListener {
    public final ConfigPanelView owner;
    public final int kind;

    public ResultViewCallback(ConfigPanelView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onMessage(String msg) {
        // Only kind 2 uses msg, formatting it into the share failure text; the other kinds show
        // fixed strings and ignore it.
        switch (kind) {
            case 0: ConfigPanelView.showToast(owner.getContext().getString(R.string.rename_failed)); break;
            case 1: ConfigPanelView.showToast(owner.getContext().getString(R.string.delete_failed)); break;
            case 2: ConfigPanelView.showToast(String.format(owner.getContext().getString(R.string.share_failed_format), msg)); break;
            // Every kind above 2 hides the loading indicator before the toast, so a failed create
            // does not leave it showing.
            default: {
                ConfigPanelView o = owner;
                o.setLoadingVisible(false);
                ConfigPanelView.showToast(o.getContext().getString(R.string.create_failed));
                break;
            }
        }
    }

    @Override
    public void onDone() {
        switch (kind) {
            case 0: {
                ConfigPanelView o = owner;
                // Only kind 0 closes popupLayer after success. The default branch, reached by kind
                // 1 and every higher kind, leaves open popups in place.
                o.setMode(o.tabMode);
                ConfigPanelView.showToast(o.getContext().getString(R.string.renamed));
                o.removePopup(o.popupLayer);
                break;
            }
            default: {
                ConfigPanelView o = owner;
                o.setMode(o.tabMode);
                ConfigPanelView.showToast(o.getContext().getString(R.string.deleted));
                break;
            }
        }
    }

    /**
     * Builds the popup from top to bottom: a bold title, the response text, the share code in a
     * selectable monospace box, and then a row with copy and close buttons.
     */
    @Override
    public void onResult(String shareCode, String responseText) {
        ConfigPanelView o = owner;
        Context ctx = o.getContext();
        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFF2A2A2A);
        // Every size goes through dpToPx, so 14 here is density-independent and not raw pixels.
        container.setPadding(o.dpToPx(14), o.dpToPx(14), o.dpToPx(14), o.dpToPx(14));

        TextView title = new TextView(ctx);
        title.setText(R.string.share_result_title);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(15);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setPadding(0, 0, 0, o.dpToPx(6));
        container.addView(title);

        TextView desc = new TextView(ctx);
        desc.setText(responseText);
        desc.setTextColor(0xFFAAAAAA);
        desc.setTextSize(12);
        desc.setPadding(0, 0, 0, o.dpToPx(12));
        container.addView(desc);

        TextView codeText = new TextView(ctx);
        codeText.setText(shareCode);
        codeText.setTextColor(0xFF4CAF50);
        codeText.setTextSize(14);
        codeText.setTypeface(android.graphics.Typeface.MONOSPACE, android.graphics.Typeface.BOLD);
        codeText.setGravity(Gravity.CENTER);
        codeText.setPadding(o.dpToPx(10), o.dpToPx(10), o.dpToPx(10), o.dpToPx(10));
        // A selectable code lets the user copy it by hand as well as with the copy button.
        codeText.setTextIsSelectable(true);
        GradientDrawable codeBg = new GradientDrawable();
        codeBg.setColor(0xFF1A1A1A);
        codeBg.setCornerRadius(o.dpToPx(6));
        codeText.setBackground(codeBg);
        container.addView(codeText);

        LinearLayout btnRow = new LinearLayout(ctx);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.CENTER);
        btnRow.setPadding(0, o.dpToPx(12), 0, 0);

        View shareBtn = o.createBadgeView(0xFF4CAF50, ctx.getString(R.string.copy_share_code));
        // The copy listener captures the code and context itself, so it does not need this
        // callback once the popup is shown.
        shareBtn.setOnClickListener(new ShareCodeClickListener(o, ctx, shareCode, 0));
        btnRow.addView(shareBtn);

        View sep = new View(ctx);
        // A spacer 10 dp wide and 1 px tall keeps the two buttons apart in the horizontal row.
        sep.setLayoutParams(new LinearLayout.LayoutParams(o.dpToPx(10), 1));
        btnRow.addView(sep);

        View closeBtn = o.createBadgeView(0xFF666666, ctx.getString(R.string.close));
        closeBtn.setOnClickListener(new ActionClickListener(o, 3));
        btnRow.addView(closeBtn);

        container.addView(btnRow);
        // The tree is handed to showPopup only once it is complete.
        o.showPopup(container);
    }

    @Override
    public void onLoaded(SensitivityProfile profile) {
        ConfigPanelView o = owner;
        // Like the create failure path, this hides loading first, then reapplies the tab mode and
        // toasts the new profile's name.
        o.setLoadingVisible(false);
        o.setMode(o.tabMode);
        ConfigPanelView.showToast(String.format(o.getContext().getString(R.string.created_format), profile.name));
    }
}

/*
 * Callback object that FloatingPanel uses for rename, delete, share and create operations, with
 * mode choosing the wording of the outcome messages. onDone reloads the current tab's list,
 * reports success and closes the popup. onMessage reports a failure and, depending on mode, also
 * closes the popup or clears loading. onResult shows a popup with a share code and an address, and
 * onProfile reports a newly created profile; neither of these two reads mode.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.ShareCallback;
import app.ui.UiUtils;
import app.ui2.ShareCodeClickListener;
import moe.heroman.eventtest.R;

public final class ResultPanelCallback implements MessageCallback, ShareCallback, ProfileCallback {
    /**
     * 0 means rename; onDone treats every other value as delete, while onMessage splits them
     * further into 1 for delete, 2 for share and anything else for create.
     */
    public final int mode;
    public final FloatingPanel panel;

    public ResultPanelCallback(FloatingPanel panel, int i) {
        this.mode = i;
        this.panel = panel;
    }

    @Override
    public void onDone() {
        switch (this.mode) {
            case 0: {
                FloatingPanel panel = this.panel;
                // The list for the tab currently shown is reloaded before the message, so the new
                // state is already visible when the popup closes.
                panel.refreshList(panel.currentTab);
                FloatingPanel.showMessage(panel.getContext().getString(R.string.renamed));
                panel.removeOverlay(panel.popupLayer);
                return;
            }
            default: {
                FloatingPanel panel = this.panel;
                panel.refreshList(panel.currentTab);
                FloatingPanel.showMessage(panel.getContext().getString(R.string.deleted));
                panel.removeOverlay(panel.popupLayer);
                return;
            }
        }
    }

    @Override
    public void onMessage(String msg) {
        switch (this.mode) {
            case 0: {
                // The popup stays open after a failed rename, and the msg argument is not shown.
                FloatingPanel.showMessage(this.panel.getContext().getString(R.string.rename_failed));
                return;
            }
            case 1: {
                FloatingPanel panel = this.panel;
                FloatingPanel.showMessage(panel.getContext().getString(R.string.delete_failed));
                // Unlike a failed rename, a failed delete closes the confirmation popup.
                panel.removeOverlay(panel.popupLayer);
                return;
            }
            case 2: {
                // Only the share case shows the error text, substituted into the localized format.
                FloatingPanel.showMessage(String.format(this.panel.getContext().getString(R.string.share_failed_format), msg));
                return;
            }
            default: {
                FloatingPanel panel = this.panel;
                // Loading is cleared first, so the panel leaves its loading state even though
                // creation failed.
                panel.setLoading(false);
                FloatingPanel.showMessage(panel.getContext().getString(R.string.create_failed));
                return;
            }
        }
    }

    @Override
    public void onResult(String code, String addr) {
        FloatingPanel panel = this.panel;
        Context context = panel.getContext();
        int padding = panel.dp(14);
        int cornerRadius = panel.dp(10);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable = UiUtils.applyPaddingDrawable(linearLayout, padding, padding, padding, padding);
        gradientDrawable.setColor(Color.parseColor("#2A2A2A"));
        gradientDrawable.setCornerRadius(cornerRadius);
        linearLayout.setBackground(gradientDrawable);
        TextView textView = new TextView(context);
        textView.setText(R.string.share_result_title);
        textView.setTextColor(-1);
        textView.setTextSize(2, 15.0f);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPadding(0, 0, 0, panel.dp(4));
        linearLayout.addView(textView);
        TextView addrLabel = new TextView(context);
        addrLabel.setText(addr);
        addrLabel.setTextColor(Color.parseColor("#AAAAAA"));
        addrLabel.setTextSize(2, 12.0f);
        addrLabel.setPadding(0, 0, 0, panel.dp(10));
        linearLayout.addView(addrLabel);
        TextView codeLabel = new TextView(context);
        codeLabel.setText(code);
        codeLabel.setTextColor(Color.parseColor("#4CAF50"));
        codeLabel.setTextSize(2, 14.0f);
        codeLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        codeLabel.setGravity(Gravity.CENTER);
        codeLabel.setPadding(panel.dp(10), panel.dp(10), panel.dp(10), panel.dp(10));
        codeLabel.setTextIsSelectable(true);
        GradientDrawable codeBackground = new GradientDrawable();
        codeBackground.setColor(Color.parseColor("#1A1A1A"));
        codeBackground.setCornerRadius(panel.dp(6));
        codeLabel.setBackground(codeBackground);
        linearLayout.addView(codeLabel);
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setPadding(0, panel.dp(12), 0, 0);
        String string = context.getString(R.string.copy_share_code);
        TextView copyButton = panel.createBadge(Color.parseColor("#4CAF50"), string);
        // The copy listener is handed the raw code string rather than the label view.
        ShareCodeClickListener copyListener = new ShareCodeClickListener(panel, context, code, 2);
        copyButton.setOnClickListener(copyListener);
        buttonRow.addView(copyButton);
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(panel.dp(10), 1);
        view.setLayoutParams(layoutParams);
        buttonRow.addView(view);
        String closeText = context.getString(R.string.close);
        TextView closeButton = panel.createBadge(Color.parseColor("#666666"), closeText);
        // Close uses PanelClickListener2 case 6, a different case from the cancels in PanelTask's
        // dialogs.
        PanelClickListener2 closeListener = new PanelClickListener2(panel, 6);
        closeButton.setOnClickListener(closeListener);
        buttonRow.addView(closeButton);
        linearLayout.addView(buttonRow);
        panel.showPopup(linearLayout);
    }

    @Override
    public void onProfile(SavedProfile p) {
        FloatingPanel panel = this.panel;
        // Loading is cleared and the list reloaded before the message that names the new profile.
        panel.setLoading(false);
        panel.refreshList(panel.currentTab);
        FloatingPanel.showMessage(String.format(panel.getContext().getString(R.string.created_format), p.name));
    }
}

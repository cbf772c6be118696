/*
 * Turns config-dialog events into feedback on a ConfigDialog host: floating messages, list
 * refreshes, clearing the loading state and a share-code popup. One instance can serve as config,
 * share and result callback. The kind given at construction changes only what onMessage shows.
 * Each handler reads string resources from the host's context and shows them through the host's
 * static showFloatingMessage, so the host must still have a context when a callback arrives.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.net.ShareCallback;
import app.overlay3.ConfigCallback;
import moe.heroman.eventtest.R;

public final class DialogCallback implements ConfigCallback, ShareCallback, ResultListener {
    /**
     * Selects the onMessage branch: 0 shows the shared notice, 1 the formatted share-success
     * notice, and any other value stops the loading indicator and shows the saved notice.
     */
    public final int kind;
    public final ConfigDialog host;

    public DialogCallback(ConfigDialog host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onMessage(String msg) {
        switch (kind) {
            case 0: {
                String text = host.getContext().getString(R.string.config_dlg_msg_shared);
                ConfigDialog.showFloatingMessage(text);
                return;
            }
            case 1: {
                String template = host.getContext().getString(R.string.config_dlg_msg_share_success);
                // The incoming msg is substituted into the success template by String.format; kind
                // 0 ignores msg entirely.
                String text = String.format(template, msg);
                ConfigDialog.showFloatingMessage(text);
                return;
            }
            default: {
                ConfigDialog h = host;
                // Only this branch clears the loading state; kinds 0 and 1 leave the indicator as
                // it was.
                h.setLoading(false);
                String text = h.getContext().getString(R.string.config_dlg_msg_saved);
                ConfigDialog.showFloatingMessage(text);
                return;
            }
        }
    }

    @Override
    public void onDone() {
        ConfigDialog h = host;
        h.populateList(h.currentMode);
        String text = h.getContext().getString(R.string.config_dlg_msg_cancelled);
        ConfigDialog.showFloatingMessage(text);
        h.removePopup(h.popupOverlay);
    }

    @Override
    public void onResult(CloudConfig ch) {
        ConfigDialog h = host;
        // Loading is cleared before the list is rebuilt for the current mode, and ch.name is the
        // single argument formatted into the loaded template.
        h.setLoading(false);
        h.populateList(h.currentMode);
        String template = h.getContext().getString(R.string.config_dlg_msg_loaded);
        String text = String.format(template, ch.name);
        ConfigDialog.showFloatingMessage(text);
    }

    // Shows a popup with the generated share code and copy/close buttons.
    @Override
    public void onResult(String shareCode, String shareName) {
        ConfigDialog h = host;
        Context context = h.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(-14013910);
        content.setPadding(h.dpToPx(14), h.dpToPx(14),
                h.dpToPx(14), h.dpToPx(14));
        TextView title = new TextView(context);
        title.setText(R.string.config_dlg_share_title);
        title.setTextColor(-1);
        title.setTextSize(15.0F);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 0, 0, h.dpToPx(6));
        content.addView(title);
        TextView desc = new TextView(context);
        desc.setText(shareName);
        desc.setTextColor(-5592406);
        desc.setTextSize(12.0F);
        desc.setPadding(0, 0, 0, h.dpToPx(12));
        content.addView(desc);
        TextView codeView = new TextView(context);
        codeView.setText(shareCode);
        codeView.setTextColor(-11751600);
        codeView.setTextSize(14.0f);
        codeView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        codeView.setGravity(Gravity.CENTER);
        codeView.setPadding(h.dpToPx(10), h.dpToPx(10),
                h.dpToPx(10), h.dpToPx(10));
        // Making the code selectable lets it be copied by long press as well as through the copy
        // button.
        codeView.setTextIsSelectable(true);
        // A separate GradientDrawable gives the code box a 6 dp corner radius, which a plain
        // background color cannot.
        GradientDrawable codeBg = new GradientDrawable();
        codeBg.setColor(-15066598);
        codeBg.setCornerRadius((float) h.dpToPx(6));
        codeView.setBackground(codeBg);
        content.addView(codeView);
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setPadding(0, h.dpToPx(12), 0, 0);
        View copyBtn = h.createBadgeView(-11751600,
                context.getString(R.string.action_copy_code));
        // The copy listener receives the same shareCode string that is displayed above, so what is
        // copied matches the visible text.
        copyBtn.setOnClickListener(new ShareCodeClickListener(h, context, shareCode, 1));
        buttonRow.addView(copyBtn);
        View spacer = new View(context);
        // The spacer is 10 dp wide and 1 px tall and only puts a gap between the two buttons in
        // the horizontal row.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(h.dpToPx(10), 1));
        buttonRow.addView(spacer);
        View closeBtn = h.createBadgeView(-10066330,
                context.getString(R.string.config_dlg_btn_close));
        closeBtn.setOnClickListener(new ClickHandler(h, 4));
        buttonRow.addView(closeBtn);
        content.addView(buttonRow);
        // The whole tree is built before showPopup, so the popup appears with all four children in
        // order: title, name, code box and button row.
        h.showPopup(content);
    }
}

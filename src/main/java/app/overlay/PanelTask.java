/*
 * Runnable that either re-lays out a FloatingPanel or builds one of its popup dialogs and hands it
 * to panel.showPopup, with caseId choosing which. Cases 0 and 1 refresh padding and layout. Cases
 * 2 to 4 build rename, delete and share-type dialogs for panel.selectedBundle, and do nothing when
 * no profile is selected. Any other caseId builds a code-entry dialog that needs no selection.
 * Each button gets a listener that carries the panel and an integer case of its own, so what a tap
 * does is decided in those listener classes and not here.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.UiUtils;
import app.ui2.ActivateClickListener;
import app.ui2.ClickActionHandler;
import app.ui2.CopyClickListener;
import app.ui2.MainThreadTask;
import moe.heroman.eventtest.R;

public final class PanelTask implements Runnable {
    /**
     * Fixed at construction; any value outside 0 to 4 falls through to the code-entry dialog.
     */
    public final int caseId;
    public final FloatingPanel panel;

    public PanelTask(FloatingPanel panel, int i) {
        this.caseId = i;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0: {
                FloatingPanel panel = this.panel;
                // Padding is recomputed before requestLayout so the next measure pass uses the new
                // values; this case also invalidates, which forces a redraw even when the size
                // does not change.
                panel.updatePadding();
                panel.requestLayout();
                panel.invalidate();
                return;
            }
            case 1: {
                FloatingPanel panel = this.panel;
                // Same as case 0 but without invalidate, so redrawing is left to whatever the
                // layout pass triggers.
                panel.updatePadding();
                panel.requestLayout();
                return;
            }
            case 2: {
                // Rename dialog for the selected profile
                FloatingPanel panel = this.panel;
                // The profile is read once here and captured by the confirm handler, so the rename
                // applies to this instance even if the selection changes while the dialog is open.
                SavedProfile savedProfile = panel.selectedBundle;
                if (savedProfile != null) {
                LinearLayout linearLayout = new LinearLayout(panel.getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(-14013910);
                // applyPaddingDrawable sets the padding and returns a GradientDrawable that is
                // then coloured, rounded and installed as the background, replacing the plain
                // colour set just above.
                GradientDrawable gradientDrawable = UiUtils.applyPaddingDrawable(linearLayout, panel.dp(20), panel.dp(16), panel.dp(20), panel.dp(16));
                gradientDrawable.setColor(-14013910);
                gradientDrawable.setCornerRadius(panel.dp(8));
                linearLayout.setBackground(gradientDrawable);
                TextView textView = new TextView(panel.getContext());
                textView.setText(panel.getContext().getString(R.string.rename_title));
                textView.setTextColor(-1);
                textView.setTextSize(16.0f);
                textView.setPadding(0, 0, 0, panel.dp(12));
                linearLayout.addView(textView);
                EditText editText = new EditText(panel.getContext());
                // Pre-filled with the current name, so the user edits it instead of retyping it.
                editText.setText(savedProfile.name);
                editText.setTextColor(-1);
                editText.setHintTextColor(-7829368);
                editText.setBackgroundColor(-15066598);
                editText.setPadding(panel.dp(8), panel.dp(8), panel.dp(8), panel.dp(8));
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                linearLayout.addView(editText);
                // Posted with a 200 ms delay, so the task runs only after this run has finished,
                // and therefore after showPopup below has been called.
                editText.postDelayed(new MainThreadTask(panel, 11, editText), 200L);
                LinearLayout buttonRow = new LinearLayout(panel.getContext());
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                buttonRow.setGravity(Gravity.END);
                buttonRow.setPadding(0, panel.dp(12), 0, 0);
                TextView cancelButton = new TextView(panel.getContext());
                cancelButton.setText(panel.getContext().getString(R.string.cancel));
                cancelButton.setTextColor(-7829368);
                cancelButton.setTextSize(14.0f);
                cancelButton.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                cancelButton.setClickable(true);
                // PanelClickListener2 case 5 serves as cancel here; the other dialogs pass 2, 1, 3
                // and 6 to the same class, so each cancel or close can behave differently.
                cancelButton.setOnClickListener(new PanelClickListener2(panel, 5));
                buttonRow.addView(cancelButton);
                TextView confirmButton = new TextView(panel.getContext());
                confirmButton.setText(panel.getContext().getString(R.string.rename_confirm));
                confirmButton.setTextColor(-11751600);
                confirmButton.setTextSize(14.0f);
                confirmButton.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                confirmButton.setClickable(true);
                // The handler receives the EditText itself rather than its current text, so the
                // field's contents at tap time are reachable from it.
                ClickActionHandler confirmListener = new ClickActionHandler(panel, editText, savedProfile, 5);
                confirmButton.setOnClickListener(confirmListener);
                buttonRow.addView(confirmButton);
                linearLayout.addView(buttonRow);
                panel.showPopup(linearLayout);
                }
                return;
            }
            case 3: {
                // Delete confirmation for the selected profile
                FloatingPanel panel = this.panel;
                SavedProfile savedProfile = panel.selectedBundle;
                if (savedProfile != null) {
                LinearLayout dialog = new LinearLayout(panel.getContext());
                dialog.setOrientation(LinearLayout.VERTICAL);
                dialog.setBackgroundColor(-14013910);
                GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, panel.dp(20), panel.dp(16), panel.dp(20), panel.dp(16));
                background.setColor(-14013910);
                background.setCornerRadius(panel.dp(8));
                dialog.setBackground(background);
                TextView titleLabel = new TextView(panel.getContext());
                titleLabel.setText(panel.getContext().getString(R.string.delete_title));
                titleLabel.setTextColor(-1);
                titleLabel.setTextSize(16.0f);
                titleLabel.setPadding(0, 0, 0, panel.dp(8));
                dialog.addView(titleLabel);
                TextView messageLabel = new TextView(panel.getContext());
                // The profile name is substituted into the first string placeholder of the
                // localized format.
                messageLabel.setText(String.format(panel.getContext().getString(R.string.delete_confirm_format), savedProfile.name));
                messageLabel.setTextColor(-3355444);
                messageLabel.setTextSize(14.0f);
                messageLabel.setPadding(0, 0, 0, panel.dp(16));
                dialog.addView(messageLabel);
                LinearLayout buttonRow = new LinearLayout(panel.getContext());
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                buttonRow.setGravity(Gravity.END);
                TextView cancelButton = new TextView(panel.getContext());
                cancelButton.setText(panel.getContext().getString(R.string.cancel));
                cancelButton.setTextColor(-7829368);
                cancelButton.setTextSize(14.0f);
                cancelButton.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                cancelButton.setClickable(true);
                cancelButton.setOnClickListener(new PanelClickListener2(panel, 2));
                buttonRow.addView(cancelButton);
                TextView deleteButton = new TextView(panel.getContext());
                deleteButton.setText(panel.getContext().getString(R.string.delete));
                deleteButton.setTextColor(-769226);
                deleteButton.setTextSize(14.0f);
                deleteButton.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                deleteButton.setClickable(true);
                // The delete listener holds the profile captured when the dialog was built;
                // ItemClickListener case 2 is delete, while the share chooser below uses cases 0
                // and 1 of the same class.
                ItemClickListener deleteListener = new ItemClickListener(panel, savedProfile, 2);
                deleteButton.setOnClickListener(deleteListener);
                buttonRow.addView(deleteButton);
                dialog.addView(buttonRow);
                panel.showPopup(dialog);
                }
                return;
            }
            case 4: {
                // Type chooser for the selected profile
                FloatingPanel panel = this.panel;
                SavedProfile savedProfile = panel.selectedBundle;
                if (savedProfile != null) {
                Context context = panel.getContext();
                // Sizes are converted to pixels once up front; the cancel text gets smaller
                // padding than the dialog body.
                int padding = panel.dp(14);
                int cancelPadding = panel.dp(10);
                int cornerRadius = panel.dp(10);
                LinearLayout dialog = new LinearLayout(context);
                dialog.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, padding, padding, padding, padding);
                background.setColor(Color.parseColor("#2A2A2A"));
                background.setCornerRadius(cornerRadius);
                dialog.setBackground(background);
                TextView titleLabel = new TextView(context);
                titleLabel.setText(R.string.share_title);
                titleLabel.setTextColor(-1);
                titleLabel.setTextSize(2, 15.0f);
                titleLabel.setTypeface(null, Typeface.BOLD);
                titleLabel.setPadding(0, 0, 0, panel.dp(10));
                dialog.addView(titleLabel);
                // createCard builds each option from a title, a description and a click listener;
                // both cards share the captured profile and differ only in the listener case, 0
                // for local and 1 for cloud.
                LinearLayout localCard = panel.createCard(context.getString(R.string.share_local), context.getString(R.string.share_local_desc), new ItemClickListener(panel, savedProfile, 0));
                dialog.addView(localCard);
                View cardGap = new View(context);
                // A full-width spacer 6 dp tall separates the two cards; the spacer before cancel
                // is 10 dp tall.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, panel.dp(6));
                cardGap.setLayoutParams(layoutParams);
                dialog.addView(cardGap);
                LinearLayout cloudCard = panel.createCard(context.getString(R.string.share_cloud), context.getString(R.string.share_cloud_desc), new ItemClickListener(panel, savedProfile, 1));
                dialog.addView(cloudCard);
                View cancelGap = new View(context);
                LinearLayout.LayoutParams cancelGapParams = new LinearLayout.LayoutParams(-1, panel.dp(10));
                cancelGap.setLayoutParams(cancelGapParams);
                dialog.addView(cancelGap);
                TextView cancelButton = new TextView(context);
                cancelButton.setText(R.string.cancel);
                cancelButton.setTextColor(Color.parseColor("#AAAAAA"));
                cancelButton.setTextSize(2, 13.0f);
                cancelButton.setGravity(Gravity.CENTER);
                cancelButton.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding);
                // setOnClickListener also makes the view clickable, so this cancel works without
                // the explicit setClickable call used in the other dialogs.
                cancelButton.setOnClickListener(new PanelClickListener2(panel, 1));
                dialog.addView(cancelButton);
                panel.showPopup(dialog);
                }
                return;
            }
            default:
                // Code entry dialog
                FloatingPanel panel = this.panel;
                Context context = panel.getContext();
                int padding = panel.dp(14);
                int cornerRadius = panel.dp(10);
                LinearLayout dialog = new LinearLayout(context);
                dialog.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, padding, padding, padding, padding);
                background.setColor(Color.parseColor("#2A2A2A"));
                background.setCornerRadius(cornerRadius);
                dialog.setBackground(background);
                TextView titleLabel = new TextView(context);
                titleLabel.setText(R.string.import_title);
                titleLabel.setTextColor(-1);
                titleLabel.setTextSize(2, 15.0f);
                titleLabel.setTypeface(null, Typeface.BOLD);
                titleLabel.setPadding(0, 0, 0, panel.dp(12));
                dialog.addView(titleLabel);
                EditText codeField = new EditText(context);
                codeField.setHint(R.string.share_code_hint);
                codeField.setHintTextColor(Color.parseColor("#666666"));
                codeField.setTextColor(-1);
                codeField.setTextSize(2, 14.0f);
                // Kept to a single line; the hint and text colours are chosen against the dark
                // field background set below.
                codeField.setSingleLine(true);
                codeField.setPadding(panel.dp(10), panel.dp(10), panel.dp(10), panel.dp(10));
                codeField.setFocusable(true);
                codeField.setFocusableInTouchMode(true);
                GradientDrawable fieldBackground = new GradientDrawable();
                fieldBackground.setColor(Color.parseColor("#1A1A1A"));
                fieldBackground.setCornerRadius(panel.dp(6));
                codeField.setBackground(fieldBackground);
                dialog.addView(codeField);
                LinearLayout buttonRow = new LinearLayout(context);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                buttonRow.setGravity(Gravity.CENTER);
                buttonRow.setPadding(0, panel.dp(12), 0, 0);
                String pasteText = context.getString(R.string.paste);
                // createBadge returns a coloured TextView used as a button; the three badges sit
                // in a centred row, separated by spacers 10 dp wide and 1 px tall.
                TextView pasteButton = panel.createBadge(Color.parseColor("#2196F3"), pasteText);
                pasteButton.setOnClickListener(new CopyClickListener(context, codeField, 2));
                buttonRow.addView(pasteButton);
                View pasteGap = new View(context);
                LinearLayout.LayoutParams pasteGapParams = new LinearLayout.LayoutParams(panel.dp(10), 1);
                pasteGap.setLayoutParams(pasteGapParams);
                buttonRow.addView(pasteGap);
                String importText = context.getString(R.string.import_code);
                TextView importButton = panel.createBadge(Color.parseColor("#4CAF50"), importText);
                // Besides the field and the context, the activate listener is handed its own badge
                // importButton.
                ActivateClickListener importListener = new ActivateClickListener(panel, codeField, context, importButton, 2);
                importButton.setOnClickListener(importListener);
                buttonRow.addView(importButton);
                View importGap = new View(context);
                LinearLayout.LayoutParams importGapParams = new LinearLayout.LayoutParams(panel.dp(10), 1);
                importGap.setLayoutParams(importGapParams);
                buttonRow.addView(importGap);
                String cancelText = context.getString(R.string.cancel);
                // Declared as a plain View, since only a click listener is set on it.
                View cancelButton = panel.createBadge(Color.parseColor("#666666"), cancelText);
                PanelClickListener2 cancelListener = new PanelClickListener2(panel, 3);
                cancelButton.setOnClickListener(cancelListener);
                buttonRow.addView(cancelButton);
                dialog.addView(buttonRow);
                // The finished dialog is handed to showPopup, and this task keeps no reference to
                // it.
                panel.showPopup(dialog);
        }
    }
}

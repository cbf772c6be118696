/*
 * Builds and shows one of the config panel's popups, or changes how the panel sits in its window,
 * depending on an integer mode fixed at construction. Popup modes build a view tree with the
 * owner's helpers (dpToPx, createCardView, createBadgeView) and hand the finished root to
 * owner.showPopup. Buttons are wired to listener objects that carry the owner plus an int code, so
 * each click is routed back to the panel. The share, rename and delete modes read
 * owner.selectedBundle when run() executes and show nothing if it is null. Modes 2 to 5 touch the
 * WindowManager or refresh padding and layout.
 */
package app.ui2;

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
import moe.heroman.eventtest.R;

/**
 * Each instance performs exactly one action, so a caller creates one per mode and runs or posts
 * it; the panel itself is not changed until run() is called.
 */
public final class OverlayUiTask implements Runnable {
    /**
     * Mode 0 is the share chooser, 1 the import dialog, 2 attach, 3 detach, 4 padding plus
     * relayout, 5 the same plus a redraw, 6 rename; 7 and every other value reach the default
     * branch, the delete confirmation.
     */
    public final int mode;
    /**
     * Source of the Context, dp conversion, card and badge factories, the popup host and the
     * window manager and params used by modes 2 and 3.
     */
    public final ConfigPanelView owner;

    public OverlayUiTask(ConfigPanelView owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ConfigPanelView owner = this.owner;
                // The selection is read now, not at construction, so the popup reflects whatever
                // profile is selected when the task actually runs; with nothing selected the
                // method just returns.
                SensitivityProfile profile = owner.selectedBundle;
                if (profile != null) {
                    Context context = owner.getContext();
                    LinearLayout panel = new LinearLayout(context);
                    panel.setOrientation(LinearLayout.VERTICAL);
                    panel.setBackgroundColor(0xFF2A2A2A);
                    // Every dp size goes through owner.dpToPx, so the 14 dp padding scales with
                    // screen density.
                    panel.setPadding(owner.dpToPx(14), owner.dpToPx(14), owner.dpToPx(14), owner.dpToPx(14));
                    TextView title = new TextView(context);
                    title.setText(R.string.share_title);
                    title.setTextColor(0xFFFFFFFF);
                    title.setTextSize(15.0F);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setPadding(0, 0, 0, owner.dpToPx(12));
                    panel.addView(title);
                    // Both cards use ProfileClickListener bound to the same profile; only the
                    // trailing code differs, 0 for the local card here and 1 for the cloud card
                    // below, and the delete branch reuses the class with 2.
                    panel.addView(owner.createCardView(context.getString(R.string.share_local), context.getString(R.string.share_local_desc), new ProfileClickListener(owner, profile, 0)));
                    View cardSpacer = new View(context);
                    // Width -1 is MATCH_PARENT, so the spacer spans the panel and only its 6 dp
                    // height matters.
                    cardSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, owner.dpToPx(6)));
                    panel.addView(cardSpacer);
                    panel.addView(owner.createCardView(context.getString(R.string.share_cloud), context.getString(R.string.share_cloud_desc), new ProfileClickListener(owner, profile, 1)));
                    View cancelSpacer = new View(context);
                    cancelSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, owner.dpToPx(10)));
                    panel.addView(cancelSpacer);
                    TextView cancel = new TextView(context);
                    cancel.setText(R.string.cancel);
                    // A packed ARGB int, the same form the other branches use for their muted
                    // text.
                    cancel.setTextColor(-5592406);
                    cancel.setTextSize(13.0F);
                    cancel.setGravity(Gravity.CENTER);
                    cancel.setPadding(owner.dpToPx(12), owner.dpToPx(12), owner.dpToPx(12), owner.dpToPx(12));
                    // Cancel codes differ per popup (1 here, 5 in import, 4 in rename, 2 in
                    // delete), so ActionClickListener can tell which dialog was dismissed.
                    cancel.setOnClickListener(new ActionClickListener(owner, 1));
                    panel.addView(cancel);
                    owner.showPopup(panel);
                }
                return;
            }
            // Import needs no selected profile, so unlike modes 0, 6 and default it always builds
            // and shows its popup.
            case 1: {
                ConfigPanelView owner = this.owner;
                Context context = owner.getContext();
                int padding = owner.dpToPx(14);
                int cornerRadius = owner.dpToPx(10);
                LinearLayout popup = new LinearLayout(context);
                popup.setOrientation(LinearLayout.VERTICAL);
                // The helper returns a GradientDrawable that is coloured and given a 10 dp corner
                // radius here before being installed with setBackground.
                GradientDrawable popupBg = UiUtils.applyPaddingDrawable(popup, padding, padding, padding, padding);
                popupBg.setColor(Color.parseColor("#2A2A2A"));
                popupBg.setCornerRadius(cornerRadius);
                popup.setBackground(popupBg);
                TextView title = new TextView(context);
                title.setText(R.string.import_title);
                title.setTextColor(-1);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP; the single-argument setTextSize in other
                // branches also uses sp, so the sizes are comparable.
                title.setTextSize(2, 15.0f);
                title.setTypeface(null, Typeface.BOLD);
                title.setPadding(0, 0, 0, owner.dpToPx(12));
                popup.addView(title);
                EditText codeInput = new EditText(context);
                codeInput.setHint(R.string.share_code_hint);
                codeInput.setHintTextColor(Color.parseColor("#666666"));
                codeInput.setTextColor(-1);
                codeInput.setTextSize(2, 14.0f);
                // One line keeps the share code field a single row, so Enter does not insert a
                // newline.
                codeInput.setSingleLine(true);
                codeInput.setPadding(owner.dpToPx(10), owner.dpToPx(10), owner.dpToPx(10), owner.dpToPx(10));
                // Both focus flags are set so a touch can focus the field and bring up the
                // keyboard inside the popup.
                codeInput.setFocusable(true);
                codeInput.setFocusableInTouchMode(true);
                GradientDrawable inputBg = new GradientDrawable();
                inputBg.setColor(Color.parseColor("#1A1A1A"));
                inputBg.setCornerRadius(owner.dpToPx(6));
                codeInput.setBackground(inputBg);
                popup.addView(codeInput);
                LinearLayout buttonRow = new LinearLayout(context);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                buttonRow.setGravity(Gravity.CENTER);
                buttonRow.setPadding(0, owner.dpToPx(12), 0, 0);
                String pasteLabel = context.getString(R.string.paste);
                TextView pasteButton = owner.createBadgeView(Color.parseColor("#2196F3"), pasteLabel);
                // The paste button's listener is given the EditText itself, so it works on the
                // same field the import button reads.
                pasteButton.setOnClickListener(new CopyClickListener(context, codeInput, 0));
                buttonRow.addView(pasteButton);
                View firstGap = new View(context);
                // A 10 dp wide, 1 px tall blank view; in a horizontal row only its width matters,
                // spacing the badges apart.
                firstGap.setLayoutParams(new LinearLayout.LayoutParams(owner.dpToPx(10), 1));
                buttonRow.addView(firstGap);
                String importLabel = context.getString(R.string.import_code);
                TextView importButton = owner.createBadgeView(Color.parseColor("#4CAF50"), importLabel);
                // Besides the input and context, the listener receives the import button itself,
                // so it can act on the button that was pressed.
                importButton.setOnClickListener(new ActivateClickListener(owner, codeInput, context, importButton, 0));
                buttonRow.addView(importButton);
                View secondGap = new View(context);
                secondGap.setLayoutParams(new LinearLayout.LayoutParams(owner.dpToPx(10), 1));
                buttonRow.addView(secondGap);
                String cancelLabel = context.getString(R.string.cancel);
                TextView cancelButton = owner.createBadgeView(Color.parseColor("#666666"), cancelLabel);
                cancelButton.setOnClickListener(new ActionClickListener(owner, 5));
                buttonRow.addView(cancelButton);
                popup.addView(buttonRow);
                owner.showPopup(popup);
                return;
            }
            case 2: {
                ConfigPanelView owner = this.owner;
                // Adds the panel itself using its own windowParams; unlike mode 3 there is no
                // check here, so the panel is expected to be detached when this runs.
                owner.windowManager.addView(owner, owner.windowParams);
                return;
            }
            case 3: {
                ConfigPanelView owner = this.owner;
                // A non-null parent means the panel is currently attached; removeView on a view
                // that is not attached throws, so repeating mode 3 is harmless.
                if (owner.getParent() != null) {
                    owner.windowManager.removeView(owner);
                }
                return;
            }
            case 4: {
                ConfigPanelView owner = this.owner;
                // Modes 4 and 5 differ only in the invalidate() of mode 5, which also forces a
                // redraw when layout alone would not repaint.
                owner.updatePadding();
                owner.requestLayout();
                return;
            }
            case 5: {
                ConfigPanelView owner = this.owner;
                owner.updatePadding();
                owner.requestLayout();
                owner.invalidate();
                return;
            }
            case 6: {
                ConfigPanelView owner = this.owner;
                SensitivityProfile profile = owner.selectedBundle;
                if (profile != null) {
                    LinearLayout popup = new LinearLayout(owner.getContext());
                    popup.setOrientation(LinearLayout.VERTICAL);
                    popup.setBackgroundColor(0xFF2A2A2A);
                    // Rename and delete use 20 dp horizontal and 16 dp vertical padding with an 8
                    // dp radius, tighter corners than the import dialog.
                    GradientDrawable popupBg = UiUtils.applyPaddingDrawable(popup, owner.dpToPx(20), owner.dpToPx(16), owner.dpToPx(20), owner.dpToPx(16));
                    popupBg.setColor(0xFF2A2A2A);
                    popupBg.setCornerRadius(owner.dpToPx(8));
                    popup.setBackground(popupBg);
                    TextView title = new TextView(owner.getContext());
                    title.setText(owner.getContext().getString(R.string.rename_title));
                    title.setTextColor(-1);
                    title.setTextSize(16.0f);
                    title.setPadding(0, 0, 0, owner.dpToPx(12));
                    popup.addView(title);
                    EditText nameInput = new EditText(owner.getContext());
                    // Pre-filled with the current name so the user edits rather than retypes it.
                    nameInput.setText(profile.name);
                    nameInput.setTextColor(-1);
                    nameInput.setHintTextColor(-7829368);
                    nameInput.setBackgroundColor(0xFF1A1A1A);
                    nameInput.setPadding(owner.dpToPx(8), owner.dpToPx(8), owner.dpToPx(8), owner.dpToPx(8));
                    nameInput.setFocusable(true);
                    nameInput.setFocusableInTouchMode(true);
                    // Focus is requested before the popup is shown, so the field is the focused
                    // view once it appears.
                    nameInput.requestFocus();
                    popup.addView(nameInput);
                    // Posting on the input view runs MainThreadTask mode 0 on the UI thread no
                    // sooner than 200 ms from now, after showPopup at the end of this branch has
                    // returned.
                    nameInput.postDelayed(new MainThreadTask(owner, 0, nameInput), 200L);
                    LinearLayout buttonRow = new LinearLayout(owner.getContext());
                    buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                    buttonRow.setGravity(Gravity.END);
                    buttonRow.setPadding(0, owner.dpToPx(12), 0, 0);
                    TextView cancelButton = new TextView(owner.getContext());
                    cancelButton.setText(owner.getContext().getString(R.string.cancel));
                    cancelButton.setTextColor(-7829368);
                    cancelButton.setTextSize(14.0f);
                    cancelButton.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    cancelButton.setClickable(true);
                    // Cancel code 4 identifies the rename dialog to ActionClickListener.
                    cancelButton.setOnClickListener(new ActionClickListener(owner, 4));
                    buttonRow.addView(cancelButton);
                    TextView confirmButton = new TextView(owner.getContext());
                    confirmButton.setText(owner.getContext().getString(R.string.rename_confirm));
                    confirmButton.setTextColor(-11751600);
                    confirmButton.setTextSize(14.0f);
                    confirmButton.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    confirmButton.setClickable(true);
                    // The handler keeps the profile captured now, so confirming renames that
                    // profile even if the selection changes while the popup is open.
                    confirmButton.setOnClickListener(new ClickActionHandler(owner, nameInput, profile));
                    buttonRow.addView(confirmButton);
                    popup.addView(buttonRow);
                    owner.showPopup(popup);
                }
                return;
            }
            // Modes 7 and above, and any negative mode, land here as the delete confirmation.
            default: {
                ConfigPanelView owner = this.owner;
                SensitivityProfile profile = owner.selectedBundle;
                if (profile != null) {
                    LinearLayout popup = new LinearLayout(owner.getContext());
                    popup.setOrientation(LinearLayout.VERTICAL);
                    popup.setBackgroundColor(0xFF2A2A2A);
                    GradientDrawable popupBg = UiUtils.applyPaddingDrawable(popup, owner.dpToPx(20), owner.dpToPx(16), owner.dpToPx(20), owner.dpToPx(16));
                    popupBg.setColor(0xFF2A2A2A);
                    popupBg.setCornerRadius(owner.dpToPx(8));
                    popup.setBackground(popupBg);
                    TextView title = new TextView(owner.getContext());
                    title.setText(owner.getContext().getString(R.string.delete_title));
                    title.setTextColor(-1);
                    title.setTextSize(16.0f);
                    title.setPadding(0, 0, 0, owner.dpToPx(8));
                    popup.addView(title);
                    TextView message = new TextView(owner.getContext());
                    // The format resource receives the profile name as its only argument,
                    // formatted with the default locale.
                    message.setText(String.format(owner.getContext().getString(R.string.delete_confirm_format), profile.name));
                    message.setTextColor(-3355444);
                    message.setTextSize(14.0f);
                    message.setPadding(0, 0, 0, owner.dpToPx(16));
                    popup.addView(message);
                    LinearLayout buttonRow = new LinearLayout(owner.getContext());
                    buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                    buttonRow.setGravity(Gravity.END);
                    TextView cancelButton = new TextView(owner.getContext());
                    cancelButton.setText(owner.getContext().getString(R.string.cancel));
                    cancelButton.setTextColor(-7829368);
                    cancelButton.setTextSize(14.0f);
                    cancelButton.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    cancelButton.setClickable(true);
                    // Cancel code 2 identifies the delete dialog.
                    cancelButton.setOnClickListener(new ActionClickListener(owner, 2));
                    buttonRow.addView(cancelButton);
                    TextView confirmButton = new TextView(owner.getContext());
                    confirmButton.setText(owner.getContext().getString(R.string.delete));
                    confirmButton.setTextColor(-769226);
                    confirmButton.setTextSize(14.0f);
                    confirmButton.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    confirmButton.setClickable(true);
                    // Confirm reuses ProfileClickListener with code 2, alongside codes 0 and 1 for
                    // the share cards.
                    confirmButton.setOnClickListener(new ProfileClickListener(owner, profile, 2));
                    buttonRow.addView(confirmButton);
                    popup.addView(buttonRow);
                    owner.showPopup(popup);
                }
                return;
            }
        }
    }
}

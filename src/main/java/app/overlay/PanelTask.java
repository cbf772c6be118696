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

/**
 * Runs one of several panel actions chosen by caseId. Cases 0 and 1 refresh the layout, and 2 to 4
 * open dialogs for panel.selectedBundle. Every other value, negative ones included, falls to
 * default and opens the code entry dialog.
 */
public final class PanelTask implements Runnable {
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
                // Padding is recomputed before requestLayout so the next measure pass sees the new
                // values. Case 0 also calls invalidate to redraw; case 1 relies on the layout pass
                // alone.
                panel.updatePadding();
                panel.requestLayout();
                panel.invalidate();
                return;
            }
            case 1: {
                FloatingPanel panel = this.panel;
                panel.updatePadding();
                panel.requestLayout();
                return;
            }
            case 2: {
                // Rename dialog for the selected profile
                FloatingPanel panel = this.panel;
                SavedProfile savedProfile = panel.selectedBundle;
                // The selection is read when the task runs, not when it was posted. With no
                // selected profile the task does nothing and no popup appears.
                if (savedProfile != null) {
                LinearLayout linearLayout = new LinearLayout(panel.getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(-14013910);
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
                editText.setText(savedProfile.name);
                editText.setTextColor(-1);
                editText.setHintTextColor(-7829368);
                editText.setBackgroundColor(-15066598);
                editText.setPadding(panel.dp(8), panel.dp(8), panel.dp(8), panel.dp(8));
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                linearLayout.addView(editText);
                // Posted on the EditText with a 200 ms delay, so it runs only after this method
                // has returned and showPopup has been called.
                editText.postDelayed(new MainThreadTask(panel, 11, editText), 200L);
                LinearLayout linearLayout2 = new LinearLayout(panel.getContext());
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                // 8388613 is Gravity.END, which puts Cancel and confirm at the trailing edge. In
                // right-to-left layouts that edge is the left.
                linearLayout2.setGravity(Gravity.END);
                linearLayout2.setPadding(0, panel.dp(12), 0, 0);
                TextView textView2 = new TextView(panel.getContext());
                textView2.setText(panel.getContext().getString(R.string.cancel));
                textView2.setTextColor(-7829368);
                textView2.setTextSize(14.0f);
                textView2.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                textView2.setClickable(true);
                textView2.setOnClickListener(new PanelClickListener2(panel, 5));
                linearLayout2.addView(textView2);
                TextView textView3 = new TextView(panel.getContext());
                textView3.setText(panel.getContext().getString(R.string.rename_confirm));
                textView3.setTextColor(-11751600);
                textView3.setTextSize(14.0f);
                textView3.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                textView3.setClickable(true);
                // The confirm listener receives the EditText itself rather than its current text,
                // together with the profile being renamed.
                ClickActionHandler onClickListener2 = new ClickActionHandler(panel, editText, savedProfile, 5);
                textView3.setOnClickListener(onClickListener2);
                linearLayout2.addView(textView3);
                linearLayout.addView(linearLayout2);
                panel.showPopup(linearLayout);
                }
                return;
            }
            case 3: {
                // Delete confirmation for the selected profile
                FloatingPanel panel = this.panel;
                SavedProfile savedProfile2 = panel.selectedBundle;
                if (savedProfile2 != null) {
                LinearLayout linearLayout3 = new LinearLayout(panel.getContext());
                linearLayout3.setOrientation(LinearLayout.VERTICAL);
                linearLayout3.setBackgroundColor(-14013910);
                GradientDrawable gradientDrawable2 = UiUtils.applyPaddingDrawable(linearLayout3, panel.dp(20), panel.dp(16), panel.dp(20), panel.dp(16));
                gradientDrawable2.setColor(-14013910);
                gradientDrawable2.setCornerRadius(panel.dp(8));
                linearLayout3.setBackground(gradientDrawable2);
                TextView textView4 = new TextView(panel.getContext());
                textView4.setText(panel.getContext().getString(R.string.delete_title));
                textView4.setTextColor(-1);
                textView4.setTextSize(16.0f);
                textView4.setPadding(0, 0, 0, panel.dp(8));
                linearLayout3.addView(textView4);
                TextView textView5 = new TextView(panel.getContext());
                // The profile name is a format argument, not part of the format string, so a % in
                // the name is not read as a specifier.
                textView5.setText(String.format(panel.getContext().getString(R.string.delete_confirm_format), savedProfile2.name));
                textView5.setTextColor(-3355444);
                textView5.setTextSize(14.0f);
                textView5.setPadding(0, 0, 0, panel.dp(16));
                linearLayout3.addView(textView5);
                LinearLayout linearLayout4 = new LinearLayout(panel.getContext());
                linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout4.setGravity(Gravity.END);
                TextView textView6 = new TextView(panel.getContext());
                textView6.setText(panel.getContext().getString(R.string.cancel));
                textView6.setTextColor(-7829368);
                textView6.setTextSize(14.0f);
                textView6.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                textView6.setClickable(true);
                textView6.setOnClickListener(new PanelClickListener2(panel, 2));
                linearLayout4.addView(textView6);
                TextView textView7 = new TextView(panel.getContext());
                textView7.setText(panel.getContext().getString(R.string.delete));
                textView7.setTextColor(-769226);
                textView7.setTextSize(14.0f);
                textView7.setPadding(panel.dp(12), panel.dp(8), panel.dp(12), panel.dp(8));
                textView7.setClickable(true);
                ItemClickListener onClickListener3 = new ItemClickListener(panel, savedProfile2, 2);
                textView7.setOnClickListener(onClickListener3);
                linearLayout4.addView(textView7);
                linearLayout3.addView(linearLayout4);
                panel.showPopup(linearLayout3);
                }
                return;
            }
            case 4: {
                // Type chooser for the selected profile
                FloatingPanel panel = this.panel;
                SavedProfile savedProfile3 = panel.selectedBundle;
                // As in the rename and delete dialogs, nothing is shown without a selected
                // profile.
                if (savedProfile3 != null) {
                Context context = panel.getContext();
                int padding = panel.dp(14);
                int cancelPadding = panel.dp(10);
                int cornerRadius = panel.dp(10);
                LinearLayout linearLayout5 = new LinearLayout(context);
                linearLayout5.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable gradientDrawable3 = UiUtils.applyPaddingDrawable(linearLayout5, padding, padding, padding, padding);
                gradientDrawable3.setColor(Color.parseColor("#2A2A2A"));
                gradientDrawable3.setCornerRadius(cornerRadius);
                linearLayout5.setBackground(gradientDrawable3);
                TextView textView8 = new TextView(context);
                // setText(int) takes the string resource id directly, which gives the same result
                // as the getString calls in the cases above.
                textView8.setText(R.string.share_title);
                textView8.setTextColor(-1);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, the same unit the one-argument setTextSize
                // uses above. Style 1 is Typeface.BOLD.
                textView8.setTextSize(2, 15.0f);
                textView8.setTypeface(null, Typeface.BOLD);
                textView8.setPadding(0, 0, 0, panel.dp(10));
                linearLayout5.addView(textView8);
                // The two cards differ only in their text and in the last ItemClickListener
                // argument, 0 or 1. The delete dialog uses 2 with the same class.
                LinearLayout linearLayout6 = panel.createCard(context.getString(R.string.share_local), context.getString(R.string.share_local_desc), new ItemClickListener(panel, savedProfile3, 0));
                linearLayout5.addView(linearLayout6);
                View view2 = new View(context);
                // -1 is MATCH_PARENT, so only the dp(6) height of this spacer counts. The gap
                // before Cancel is dp(10).
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, panel.dp(6));
                view2.setLayoutParams(layoutParams);
                linearLayout5.addView(view2);
                LinearLayout linearLayout7 = panel.createCard(context.getString(R.string.share_cloud), context.getString(R.string.share_cloud_desc), new ItemClickListener(panel, savedProfile3, 1));
                linearLayout5.addView(linearLayout7);
                View view3 = new View(context);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, panel.dp(10));
                view3.setLayoutParams(layoutParams2);
                linearLayout5.addView(view3);
                TextView textView9 = new TextView(context);
                textView9.setText(R.string.cancel);
                textView9.setTextColor(Color.parseColor("#AAAAAA"));
                textView9.setTextSize(2, 13.0f);
                textView9.setGravity(Gravity.CENTER);
                textView9.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding);
                textView9.setOnClickListener(new PanelClickListener2(panel, 1));
                linearLayout5.addView(textView9);
                panel.showPopup(linearLayout5);
                }
                return;
            }
            default:
                // Code entry dialog
                FloatingPanel panel = this.panel;
                // This branch never reads selectedBundle, so the dialog opens even with no profile
                // selected.
                Context context2 = panel.getContext();
                int padding = panel.dp(14);
                int cornerRadius = panel.dp(10);
                LinearLayout linearLayout8 = new LinearLayout(context2);
                linearLayout8.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable gradientDrawable4 = UiUtils.applyPaddingDrawable(linearLayout8, padding, padding, padding, padding);
                gradientDrawable4.setColor(Color.parseColor("#2A2A2A"));
                gradientDrawable4.setCornerRadius(cornerRadius);
                linearLayout8.setBackground(gradientDrawable4);
                TextView textView10 = new TextView(context2);
                textView10.setText(R.string.import_title);
                textView10.setTextColor(-1);
                textView10.setTextSize(2, 15.0f);
                textView10.setTypeface(null, Typeface.BOLD);
                textView10.setPadding(0, 0, 0, panel.dp(12));
                linearLayout8.addView(textView10);
                EditText editText2 = new EditText(context2);
                editText2.setHint(R.string.share_code_hint);
                editText2.setHintTextColor(Color.parseColor("#666666"));
                editText2.setTextColor(-1);
                editText2.setTextSize(2, 14.0f);
                // Single line, so Enter cannot put a newline into the entered code.
                editText2.setSingleLine(true);
                editText2.setPadding(panel.dp(10), panel.dp(10), panel.dp(10), panel.dp(10));
                editText2.setFocusable(true);
                editText2.setFocusableInTouchMode(true);
                GradientDrawable gradientDrawable5 = new GradientDrawable();
                gradientDrawable5.setColor(Color.parseColor("#1A1A1A"));
                gradientDrawable5.setCornerRadius(panel.dp(6));
                editText2.setBackground(gradientDrawable5);
                linearLayout8.addView(editText2);
                LinearLayout linearLayout9 = new LinearLayout(context2);
                linearLayout9.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout9.setGravity(Gravity.CENTER);
                linearLayout9.setPadding(0, panel.dp(12), 0, 0);
                String string2 = context2.getString(R.string.paste);
                TextView textView11 = panel.createBadge(Color.parseColor("#2196F3"), string2);
                // The copy listener gets the field, not a snapshot of its text.
                textView11.setOnClickListener(new CopyClickListener(context2, editText2, 2));
                linearLayout9.addView(textView11);
                View view4 = new View(context2);
                // 1 px high and dp(10) wide; in this horizontal row only the width separates the
                // badges.
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(panel.dp(10), 1);
                view4.setLayoutParams(layoutParams3);
                linearLayout9.addView(view4);
                String string3 = context2.getString(R.string.import_code);
                TextView view5 = panel.createBadge(Color.parseColor("#4CAF50"), string3);
                // Besides the field and the context, the activate listener is handed its own badge
                // view5.
                ActivateClickListener onClickListener4 = new ActivateClickListener(panel, editText2, context2, view5, 2);
                view5.setOnClickListener(onClickListener4);
                linearLayout9.addView(view5);
                View view6 = new View(context2);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(panel.dp(10), 1);
                view6.setLayoutParams(layoutParams4);
                linearLayout9.addView(view6);
                String string4 = context2.getString(R.string.cancel);
                View view7 = panel.createBadge(Color.parseColor("#666666"), string4);
                PanelClickListener2 onClickListener5 = new PanelClickListener2(panel, 3);
                view7.setOnClickListener(onClickListener5);
                linearLayout9.addView(view7);
                linearLayout8.addView(linearLayout9);
                panel.showPopup(linearLayout8);
        }
    }
}

package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.UiUtils;

public final class OverlayUiTask implements Runnable {
    public final int mode;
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
                SensitivityProfile profile = owner.selectedBundle;
                if (profile != null) {
                    Context context = owner.getContext();
                    LinearLayout panel = new LinearLayout(context);
                    panel.setOrientation(LinearLayout.VERTICAL);
                    panel.setBackgroundColor(0xFF2A2A2A);
                    panel.setPadding(owner.dpToPx(14), owner.dpToPx(14), owner.dpToPx(14), owner.dpToPx(14));
                    TextView title = new TextView(context);
                    title.setText(2131821261);
                    title.setTextColor(0xFFFFFFFF);
                    title.setTextSize(15.0F);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setPadding(0, 0, 0, owner.dpToPx(12));
                    panel.addView(title);
                    panel.addView(owner.createCardView(context.getString(2131821259), context.getString(2131821260), new ProfileClickListener(owner, profile, 0)));
                    View spacer = new View(context);
                    spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, owner.dpToPx(6)));
                    panel.addView(spacer);
                    panel.addView(owner.createCardView(context.getString(2131821257), context.getString(2131821258), new ProfileClickListener(owner, profile, 1)));
                    View spacer2 = new View(context);
                    spacer2.setLayoutParams(new LinearLayout.LayoutParams(-1, owner.dpToPx(10)));
                    panel.addView(spacer2);
                    TextView cancel = new TextView(context);
                    cancel.setText(2131820619);
                    cancel.setTextColor(-5592406);
                    cancel.setTextSize(13.0F);
                    cancel.setGravity(17);
                    cancel.setPadding(owner.dpToPx(12), owner.dpToPx(12), owner.dpToPx(12), owner.dpToPx(12));
                    cancel.setOnClickListener(new ActionClickListener(owner, 1));
                    panel.addView(cancel);
                    owner.showPopup(panel);
                }
                return;
            }
            case 1: {
                ConfigPanelView owner = this.owner;
                Context context = owner.getContext();
                int i = owner.dpToPx(14);
                int i2 = owner.dpToPx(10);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable linearLayoutBg = UiUtils.applyPaddingDrawable(linearLayout, i, i, i, i);
                linearLayoutBg.setColor(Color.parseColor("#2A2A2A"));
                linearLayoutBg.setCornerRadius(i2);
                linearLayout.setBackground(linearLayoutBg);
                TextView textView = new TextView(context);
                textView.setText(2131820733);
                textView.setTextColor(-1);
                textView.setTextSize(2, 15.0f);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setPadding(0, 0, 0, owner.dpToPx(12));
                linearLayout.addView(textView);
                EditText editText = new EditText(context);
                editText.setHint(2131820727);
                editText.setHintTextColor(Color.parseColor("#666666"));
                editText.setTextColor(-1);
                editText.setTextSize(2, 14.0f);
                editText.setSingleLine(true);
                editText.setPadding(owner.dpToPx(10), owner.dpToPx(10), owner.dpToPx(10), owner.dpToPx(10));
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#1A1A1A"));
                gradientDrawable.setCornerRadius(owner.dpToPx(6));
                editText.setBackground(gradientDrawable);
                linearLayout.addView(editText);
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout2.setGravity(17);
                linearLayout2.setPadding(0, owner.dpToPx(12), 0, 0);
                String string = context.getString(2131820957);
                TextView textView2 = owner.createBadgeView(Color.parseColor("#2196F3"), string);
                textView2.setOnClickListener(new CopyClickListener(context, editText, 0));
                linearLayout2.addView(textView2);
                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(owner.dpToPx(10), 1));
                linearLayout2.addView(view);
                String string2 = context.getString(2131820724);
                TextView textView3 = owner.createBadgeView(Color.parseColor("#4CAF50"), string2);
                textView3.setOnClickListener(new ActivateClickListener(owner, editText, context, textView3, 0));
                linearLayout2.addView(textView3);
                View view2 = new View(context);
                view2.setLayoutParams(new LinearLayout.LayoutParams(owner.dpToPx(10), 1));
                linearLayout2.addView(view2);
                String string3 = context.getString(2131820619);
                TextView textView4 = owner.createBadgeView(Color.parseColor("#666666"), string3);
                textView4.setOnClickListener(new ActionClickListener(owner, 5));
                linearLayout2.addView(textView4);
                linearLayout.addView(linearLayout2);
                owner.showPopup(linearLayout);
                return;
            }
            case 2: {
                ConfigPanelView owner = this.owner;
                owner.windowManager.addView(owner, owner.windowParams);
                return;
            }
            case 3: {
                ConfigPanelView owner = this.owner;
                if (owner.getParent() != null) {
                    owner.windowManager.removeView(owner);
                }
                return;
            }
            case 4: {
                ConfigPanelView owner = this.owner;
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
                    LinearLayout linearLayout = new LinearLayout(owner.getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackgroundColor(0xFF2A2A2A);
                    GradientDrawable linearLayoutBg = UiUtils.applyPaddingDrawable(linearLayout, owner.dpToPx(20), owner.dpToPx(16), owner.dpToPx(20), owner.dpToPx(16));
                    linearLayoutBg.setColor(0xFF2A2A2A);
                    linearLayoutBg.setCornerRadius(owner.dpToPx(8));
                    linearLayout.setBackground(linearLayoutBg);
                    TextView textView = new TextView(owner.getContext());
                    textView.setText(owner.getContext().getString(2131820656));
                    textView.setTextColor(-1);
                    textView.setTextSize(16.0f);
                    textView.setPadding(0, 0, 0, owner.dpToPx(12));
                    linearLayout.addView(textView);
                    EditText editText = new EditText(owner.getContext());
                    editText.setText(profile.name);
                    editText.setTextColor(-1);
                    editText.setHintTextColor(-7829368);
                    editText.setBackgroundColor(0xFF1A1A1A);
                    editText.setPadding(owner.dpToPx(8), owner.dpToPx(8), owner.dpToPx(8), owner.dpToPx(8));
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    linearLayout.addView(editText);
                    editText.postDelayed(new MainThreadTask(owner, 0, editText), 200L);
                    LinearLayout linearLayout2 = new LinearLayout(owner.getContext());
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout2.setGravity(8388613);
                    linearLayout2.setPadding(0, owner.dpToPx(12), 0, 0);
                    TextView textView2 = new TextView(owner.getContext());
                    textView2.setText(owner.getContext().getString(2131820619));
                    textView2.setTextColor(-7829368);
                    textView2.setTextSize(14.0f);
                    textView2.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    textView2.setClickable(true);
                    textView2.setOnClickListener(new ActionClickListener(owner, 4));
                    linearLayout2.addView(textView2);
                    TextView textView3 = new TextView(owner.getContext());
                    textView3.setText(owner.getContext().getString(2131820636));
                    textView3.setTextColor(-11751600);
                    textView3.setTextSize(14.0f);
                    textView3.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    textView3.setClickable(true);
                    textView3.setOnClickListener(new ClickActionHandler(owner, editText, profile));
                    linearLayout2.addView(textView3);
                    linearLayout.addView(linearLayout2);
                    owner.showPopup(linearLayout);
                }
                return;
            }
            default: {
                ConfigPanelView owner = this.owner;
                SensitivityProfile profile = owner.selectedBundle;
                if (profile != null) {
                    LinearLayout linearLayout = new LinearLayout(owner.getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackgroundColor(0xFF2A2A2A);
                    GradientDrawable linearLayoutBg = UiUtils.applyPaddingDrawable(linearLayout, owner.dpToPx(20), owner.dpToPx(16), owner.dpToPx(20), owner.dpToPx(16));
                    linearLayoutBg.setColor(0xFF2A2A2A);
                    linearLayoutBg.setCornerRadius(owner.dpToPx(8));
                    linearLayout.setBackground(linearLayoutBg);
                    TextView textView = new TextView(owner.getContext());
                    textView.setText(owner.getContext().getString(2131820643));
                    textView.setTextColor(-1);
                    textView.setTextSize(16.0f);
                    textView.setPadding(0, 0, 0, owner.dpToPx(8));
                    linearLayout.addView(textView);
                    TextView message = new TextView(owner.getContext());
                    message.setText(String.format(owner.getContext().getString(2131820642), profile.name));
                    message.setTextColor(-3355444);
                    message.setTextSize(14.0f);
                    message.setPadding(0, 0, 0, owner.dpToPx(16));
                    linearLayout.addView(message);
                    LinearLayout linearLayout2 = new LinearLayout(owner.getContext());
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout2.setGravity(8388613);
                    TextView textView2 = new TextView(owner.getContext());
                    textView2.setText(owner.getContext().getString(2131820619));
                    textView2.setTextColor(-7829368);
                    textView2.setTextSize(14.0f);
                    textView2.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    textView2.setClickable(true);
                    textView2.setOnClickListener(new ActionClickListener(owner, 2));
                    linearLayout2.addView(textView2);
                    TextView textView3 = new TextView(owner.getContext());
                    textView3.setText(owner.getContext().getString(2131820640));
                    textView3.setTextColor(-769226);
                    textView3.setTextSize(14.0f);
                    textView3.setPadding(owner.dpToPx(12), owner.dpToPx(8), owner.dpToPx(12), owner.dpToPx(8));
                    textView3.setClickable(true);
                    textView3.setOnClickListener(new ProfileClickListener(owner, profile, 2));
                    linearLayout2.addView(textView3);
                    linearLayout.addView(linearLayout2);
                    owner.showPopup(linearLayout);
                }
                return;
            }
        }
    }
}

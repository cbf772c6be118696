/*
 * Builds and shows the bundle picker's dialogs, or attaches, detaches and relayouts the picker
 * window, with kind choosing the job. Kinds 0, 5 and 6 act on the picker's selected bundle and do
 * nothing when none is selected; the default kind builds the import dialog, which needs no bundle.
 * Every dialog is a vertical LinearLayout handed to showOverlay. Its buttons get listeners that
 * close the overlay or start the matching action, capturing the bundle as it was when the dialog
 * was built.
 */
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
import app.ui2.ClickActionHandler;
import app.ui2.CopyClickListener;
import moe.heroman.eventtest.R;

public final class PanelBuilderRunnable implements Runnable {
   public final int kind;
   public final BundlePickerView panel;

   public PanelBuilderRunnable(BundlePickerView panel, int kind) {
      this.kind = kind;
      this.panel = panel;
   }

   public final void run() {
      switch(this.kind) {
      case 0: {
         // Rename dialog
         BundlePickerView picker = this.panel;
         // Read once here; Save is bound to this object, so a later change of selection does not
         // retarget the rename.
         BundleItem bundle = picker.selectedBundle;
         if (bundle != null) {
            EditText input = new EditText(picker.getContext());
            input.setText(bundle.name);
            input.setTextColor(-1);
            input.setHintTextColor(-7829368);
            input.setBackgroundColor(-15066598);
            input.setPadding(picker.dp(8.0F), picker.dp(8.0F), picker.dp(8.0F), picker.dp(8.0F));
            // Focusable in touch mode lets the field take focus from a tap.
            input.setFocusableInTouchMode(true);
            LinearLayout buttonRow = new LinearLayout(picker.getContext());
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.END);
            // Full width and wrapped height, with a picker.dp(12.0F) gap above the button row.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.topMargin = picker.dp(12.0F);
            TextView button = new TextView(picker.getContext());
            button.setText(picker.getContext().getString(R.string.cancel));
            button.setTextColor(-7829368);
            button.setTextSize(14.0F);
            button.setPadding(picker.dp(12.0F), picker.dp(8.0F), picker.dp(12.0F), picker.dp(8.0F));
            button.setClickable(true);
            // Cancel uses PanelClickListener2 mode 0, which only removes the overlay layer.
            button.setOnClickListener(new PanelClickListener2(picker, 0));
            buttonRow.addView(button);
            button = new TextView(picker.getContext());
            button.setText(picker.getContext().getString(R.string.save));
            button.setTextColor(-11751600);
            button.setTextSize(14.0F);
            button.setPadding(picker.dp(12.0F), picker.dp(8.0F), picker.dp(12.0F), picker.dp(8.0F));
            button.setClickable(true);
            // ClickActionHandler is given the field itself rather than its text, together with the
            // bundle, with 11 selecting its action.
            button.setOnClickListener(new ClickActionHandler(picker, input, bundle, 11));
            buttonRow.addView(button);
            LinearLayout dialog = new LinearLayout(picker.getContext());
            dialog.setOrientation(LinearLayout.VERTICAL);
            // applyPaddingDrawable returns the GradientDrawable that is then colored, rounded and
            // installed as the dialog's background.
            GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, picker.dp(20.0F), picker.dp(16.0F), picker.dp(20.0F), picker.dp(16.0F));
            background.setColor(-14013910);
            background.setCornerRadius(picker.dp(8.0F));
            dialog.setBackground(background);
            TextView title = new TextView(picker.getContext());
            title.setText(picker.getContext().getString(R.string.rename_title));
            title.setTextColor(-1);
            title.setTextSize(16.0F);
            title.setPadding(0, 0, 0, picker.dp(12.0F));
            dialog.addView(title);
            dialog.addView(input);
            // Title, field and buttons are added in this order, which is their top-to-bottom order
            // on screen.
            dialog.addView(buttonRow, rowParams);
            picker.showOverlay(dialog);
            // Runs UiTask 12 with the field 200 ms later, after showOverlay has already been
            // called.
            input.postDelayed(new UiTask(picker, 12, input), 200L);
         }
         break;
      }
      case 1: {
         BundlePickerView picker = this.panel;
         // Attaches the picker itself as a window using its stored layout params; kind 2 is the
         // matching removal.
         picker.windowManager.addView(picker, picker.windowParams);
         break;
      }
      case 2: {
         BundlePickerView picker = this.panel;
         // A detached picker has no parent, so the check skips removeView, which the window
         // manager rejects for views it does not hold.
         if (picker.getParent() != null) {
            picker.windowManager.removeView(picker);
         }
         break;
      }
      case 3: {
         BundlePickerView picker = this.panel;
         // Kinds 3 and 4 recompute content padding before requestLayout so the new padding is
         // measured; kind 4 also redraws with invalidate.
         picker.updateContentPadding();
         picker.requestLayout();
         break;
      }
      case 4: {
         BundlePickerView picker = this.panel;
         picker.updateContentPadding();
         picker.requestLayout();
         picker.invalidate();
         break;
      }
      case 5: {
         // Delete confirmation dialog
         BundlePickerView picker = this.panel;
         BundleItem bundle = picker.selectedBundle;
         if (bundle != null) {
            // The delete dialog uses the same rounded background and padding as the rename dialog.
            LinearLayout dialog = new LinearLayout(picker.getContext());
            dialog.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, picker.dp(20.0F), picker.dp(16.0F), picker.dp(20.0F), picker.dp(16.0F));
            background.setColor(-14013910);
            background.setCornerRadius(picker.dp(8.0F));
            dialog.setBackground(background);
            TextView text = new TextView(picker.getContext());
            text.setText(picker.getContext().getString(R.string.delete_title));
            text.setTextColor(-1);
            text.setTextSize(16.0F);
            text.setPadding(0, 0, 0, picker.dp(8.0F));
            dialog.addView(text);
            text = new TextView(picker.getContext());
            // The confirmation text inserts the bundle name into the localized format string.
            text.setText(String.format(picker.getContext().getString(R.string.delete_confirm_format), bundle.name));
            text.setTextColor(-3355444);
            text.setTextSize(14.0F);
            text.setPadding(0, 0, 0, picker.dp(16.0F));
            dialog.addView(text);
            LinearLayout buttonRow = new LinearLayout(picker.getContext());
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.END);
            TextView cancelButton = new TextView(picker.getContext());
            cancelButton.setText(picker.getContext().getString(R.string.cancel));
            cancelButton.setTextColor(-7829368);
            cancelButton.setTextSize(14.0F);
            cancelButton.setPadding(picker.dp(12.0F), picker.dp(8.0F), picker.dp(12.0F), picker.dp(8.0F));
            cancelButton.setClickable(true);
            // Mode 6 falls to PanelClickListener2's default branch, which removes the overlay.
            cancelButton.setOnClickListener(new PanelClickListener2(picker, 6));
            buttonRow.addView(cancelButton);
            text = new TextView(picker.getContext());
            text.setText(picker.getContext().getString(R.string.delete));
            text.setTextColor(-769226);
            text.setTextSize(14.0F);
            text.setPadding(picker.dp(12.0F), picker.dp(8.0F), picker.dp(12.0F), picker.dp(8.0F));
            text.setClickable(true);
            // Delete is bound to this bundle through PanelClickListener mode 0.
            text.setOnClickListener(new PanelClickListener(picker, bundle, 0));
            buttonRow.addView(text);
            dialog.addView(buttonRow);
            picker.showOverlay(dialog);
         }
         break;
      }
      case 6: {
         BundlePickerView picker = this.panel;
         BundleItem bundle = picker.selectedBundle;
         if (bundle != null) {
            Context context = picker.getContext();
            LinearLayout dialog = new LinearLayout(context);
            dialog.setOrientation(LinearLayout.VERTICAL);
            // Unlike the rename and delete dialogs, this one uses a flat background color and view
            // padding instead of a rounded drawable.
            dialog.setBackgroundColor(-14013910);
            dialog.setPadding(picker.dp(14.0F), picker.dp(14.0F), picker.dp(14.0F), picker.dp(14.0F));
            TextView title = new TextView(context);
            title.setText(R.string.share_title);
            title.setTextColor(-1);
            title.setTextSize(15.0F);
            title.setTypeface(null, Typeface.BOLD);
            title.setPadding(0, 0, 0, picker.dp(12.0F));
            dialog.addView(title);
            // Two cards offer local and cloud sharing, bound to PanelClickListener modes 1 and 2
            // with the selected bundle and separated by a thin spacer.
            View card = picker.createCard(context.getString(R.string.share_local), context.getString(R.string.share_local_desc), new PanelClickListener(picker, bundle, 1));
            dialog.addView(card);
            View spacer = new View(context);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, picker.dp(6.0F)));
            dialog.addView(spacer);
            card = picker.createCard(context.getString(R.string.share_cloud), context.getString(R.string.share_cloud_desc), new PanelClickListener(picker, bundle, 2));
            dialog.addView(card);
            spacer = new View(context);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, picker.dp(10.0F)));
            dialog.addView(spacer);
            TextView cancelButton = new TextView(context);
            cancelButton.setText(R.string.cancel);
            cancelButton.setTextColor(-5592406);
            cancelButton.setTextSize(13.0F);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setPadding(picker.dp(12.0F), picker.dp(12.0F), picker.dp(12.0F), picker.dp(12.0F));
            // Mode 1 closes the overlay.
            cancelButton.setOnClickListener(new PanelClickListener2(picker, 1));
            dialog.addView(cancelButton);
            picker.showOverlay(dialog);
         }
         break;
      }
      default: {
         BundlePickerView picker = this.panel;
         Context context = picker.getContext();
         // One padding value is used on all four sides of the import dialog, with a separate
         // corner radius.
         int padding = picker.dp(14.0F);
         int cornerRadius = picker.dp(10.0F);
         LinearLayout dialog = new LinearLayout(context);
         dialog.setOrientation(LinearLayout.VERTICAL);
         GradientDrawable background = UiUtils.applyPaddingDrawable(dialog, padding, padding, padding, padding);
         background.setColor(Color.parseColor("#2A2A2A"));
         background.setCornerRadius((float)cornerRadius);
         dialog.setBackground(background);
         TextView title = new TextView(context);
         title.setText(R.string.import_title);
         title.setTextColor(-1);
         // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title scales with the user's font size
         // setting.
         title.setTextSize(2, 15.0F);
         title.setTypeface(null, Typeface.BOLD);
         title.setPadding(0, 0, 0, picker.dp(12.0F));
         dialog.addView(title);
         EditText input = new EditText(context);
         input.setHint(R.string.share_code_hint);
         input.setHintTextColor(Color.parseColor("#666666"));
         input.setTextColor(-1);
         input.setTextSize(2, 14.0F);
         // The share code is entered on a single line.
         input.setSingleLine(true);
         input.setPadding(picker.dp(10.0F), picker.dp(10.0F), picker.dp(10.0F), picker.dp(10.0F));
         input.setFocusable(true);
         input.setFocusableInTouchMode(true);
         GradientDrawable inputBackground = new GradientDrawable();
         inputBackground.setColor(Color.parseColor("#1A1A1A"));
         inputBackground.setCornerRadius((float)picker.dp(6.0F));
         input.setBackground(inputBackground);
         dialog.addView(input);
         // The row centers three badges in order: paste, import and cancel.
         LinearLayout buttonRow = new LinearLayout(context);
         buttonRow.setOrientation(LinearLayout.HORIZONTAL);
         buttonRow.setGravity(Gravity.CENTER);
         buttonRow.setPadding(0, picker.dp(12.0F), 0, 0);
         int color = Color.parseColor("#2196F3");
         String copyLabel = context.getString(R.string.paste);
         View copyButton = picker.createBadge(color, copyLabel);
         copyButton.setOnClickListener(new CopyClickListener(context, input, 4));
         buttonRow.addView(copyButton);
         View spacer = new View(context);
         // Spacers picker.dp(10.0F) wide and 1 px tall keep the badges apart horizontally.
         spacer.setLayoutParams(new LinearLayout.LayoutParams(picker.dp(10.0F), 1));
         buttonRow.addView(spacer);
         color = Color.parseColor("#4CAF50");
         String activateLabel = context.getString(R.string.import_code);
         TextView activateButton = picker.createBadge(color, activateLabel);
         activateButton.setOnClickListener(new ActivateClickListener(picker, input, context, activateButton, 4));
         buttonRow.addView(activateButton);
         spacer = new View(context);
         spacer.setLayoutParams(new LinearLayout.LayoutParams(picker.dp(10.0F), 1));
         buttonRow.addView(spacer);
         color = Color.parseColor("#666666");
         String cancelLabel = context.getString(R.string.cancel);
         View cancelButton = picker.createBadge(color, cancelLabel);
         // Mode 2 closes the overlay without importing.
         cancelButton.setOnClickListener(new PanelClickListener2(picker, 2));
         buttonRow.addView(cancelButton);
         dialog.addView(buttonRow);
         picker.showOverlay(dialog);
      }
      }

   }
}

/*
 * Receives results from config and share operations for a BundlePickerView and turns them into UI
 * work on that view. The kind field picks which operation it reports for: onDone and onMessage
 * branch on it, while onLoaded and onResult behave the same for every kind. Work is handed to the
 * view with post, so the UI changes run on the view's thread, and user messages go through the
 * floating service's controller dispatch.
 */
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

public final class OverlayCallback implements ConfigCallback, ShareCallback, ConfigLoadCallback2 {
   public final int kind;
   public final BundlePickerView panel;

   public OverlayCallback(BundlePickerView panel, int kind) {
      this.kind = kind;
      this.panel = panel;
   }

   /**
    * Kind 0 posts a ConfigRunnable of kind 0, which refreshes the list on the current tab and
    * shows the deleted text; every other kind posts a CompletionRunnable.
    */
   public void onDone() {
      switch(this.kind) {
      case 0: {
         ConfigRunnable task = new ConfigRunnable(this, 0);
         this.panel.post(task);
         return;
      }
      default: {
         CompletionRunnable task = new CompletionRunnable(this, 0);
         this.panel.post(task);
      }
      }
   }

   public void onLoaded(BundleItem bundle) {
      UiTask task = new UiTask(this, 14, bundle);
      this.panel.post(task);
   }

   /**
    * Only kind 1 uses the message, formatting it into the share-failed text; kind 0, kind 2 and
    * the rest show fixed delete, create or rename failure texts.
    */
   public final void onMessage(String message) {
      switch(this.kind) {
      case 0:
         FloatingService.instance.dispatchToController(this.panel.getContext().getString(R.string.delete_failed));
         return;
      case 1:
         FloatingService.instance.dispatchToController(String.format(this.panel.getContext().getString(R.string.share_failed_format), message));
         return;
      case 2:
         // Kind 2 is the one the create action uses; it also posts a DispatchRunnable of kind 3
         // onto the panel before reporting the failure.
         DispatchRunnable task = new DispatchRunnable(3, this);
         BundlePickerView picker = this.panel;
         picker.post(task);
         FloatingService.instance.dispatchToController(picker.getContext().getString(R.string.create_failed));
         return;
      default:
         FloatingService.instance.dispatchToController(this.panel.getContext().getString(R.string.rename_failed));
      }
   }

   /**
    * Builds the share result dialog from top to bottom: a bold title, the description, the code in
    * a selectable monospace box, and then a row holding a copy button and a close button, shown as
    * the panel's overlay.
    */
   public void onResult(String code, String description) {
      BundlePickerView picker = this.panel;
      Context context = picker.getContext();
      LinearLayout dialog = new LinearLayout(context);
      dialog.setOrientation(LinearLayout.VERTICAL);
      dialog.setBackgroundColor(-14013910);
      dialog.setPadding(picker.dp(14.0F), picker.dp(14.0F), picker.dp(14.0F), picker.dp(14.0F));
      TextView text = new TextView(context);
      text.setText(R.string.share_result_title);
      text.setTextColor(-1);
      text.setTextSize(15.0F);
      text.setTypeface(null, Typeface.BOLD);
      text.setPadding(0, 0, 0, picker.dp(6.0F));
      dialog.addView(text);
      text = new TextView(context);
      text.setText(description);
      text.setTextColor(-5592406);
      text.setTextSize(12.0F);
      text.setPadding(0, 0, 0, picker.dp(12.0F));
      dialog.addView(text);
      text = new TextView(context);
      text.setText(code);
      text.setTextColor(-11751600);
      text.setTextSize(14.0F);
      text.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
      text.setGravity(Gravity.CENTER);
      text.setPadding(picker.dp(10.0F), picker.dp(10.0F), picker.dp(10.0F), picker.dp(10.0F));
      text.setTextIsSelectable(true);
      GradientDrawable codeBackground = new GradientDrawable();
      codeBackground.setColor(-15066598);
      codeBackground.setCornerRadius((float)picker.dp(6.0F));
      text.setBackground(codeBackground);
      dialog.addView(text);
      LinearLayout buttonRow = new LinearLayout(context);
      buttonRow.setOrientation(LinearLayout.HORIZONTAL);
      buttonRow.setGravity(Gravity.CENTER);
      buttonRow.setPadding(0, picker.dp(12.0F), 0, 0);
      String shareLabel = context.getString(R.string.copy_share_code);
      View button = picker.createBadge(-11751600, shareLabel);
      button.setOnClickListener(new ShareCodeClickListener(context, code, 4));
      buttonRow.addView(button);
      // A spacer picker.dp(10.0F) wide and 1 px tall separates the two buttons.
      button = new View(context);
      button.setLayoutParams(new LinearLayout.LayoutParams(picker.dp(10.0F), 1));
      buttonRow.addView(button);
      button = picker.createBadge(-10066330, context.getString(R.string.close));
      // Mode 3 of PanelClickListener2 removes the overlay layer, closing this dialog.
      button.setOnClickListener(new PanelClickListener2(picker, 3));
      buttonRow.addView(button);
      dialog.addView(buttonRow);
      picker.showOverlay(dialog);
   }
}

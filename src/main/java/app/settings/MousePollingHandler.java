/*
 * Reacts to a polling-rate index selection and to a float sensitivity value for a
 * BasicSettingsPanel. The selected index is looked up in SettingsStore.delays. A non-zero delay,
 * or a zero delay on the index already selected, is stored as the panel's index, saved to
 * preferences and sent to the native binder at once. A zero delay on a newly chosen index instead
 * opens a full-screen confirmation overlay, and nothing is stored on that path. Its cancel button,
 * confirm button and scrim are PanelClickListeners, built with either the old or the new index.
 */
package app.settings;

import android.graphics.Typeface;
import android.view.Gravity;
import app.ui.UiUtils;

import app.ui2.DispatchHolder;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.AppBridgeHelper;
import app.bridge.SettingsStore;

import input.keys.PointerOverlay;

import moe.heroman.eventtest.R;
import moe.heroman.eventtest.common.INativeBinderInterface;

public final class MousePollingHandler implements app.settings.ValueListener, app.settings.SelectionListener {
    public final app.settings.BasicSettingsPanel owner;
    public MousePollingHandler(app.settings.BasicSettingsPanel panel) {
        this.owner = panel;
    }

    public final void onSelected(int index) {
        // index must be a valid position in SettingsStore.delays, or this line throws
        // ArrayIndexOutOfBoundsException.
        int rate = app.bridge.SettingsStore.delays[index];
        BasicSettingsPanel owner = this.owner;
        int oldIndex = owner.pollingRateIndex;
        // Only a zero delay that differs from the current index needs confirmation. Choosing the
        // current index again falls through and applies it directly.
        if(rate == 0 && oldIndex != index) {
            // piece of code that pops up the dialog box
            LinearLayout content = new LinearLayout(owner.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            int ph = owner.dp(20);
            int pv = owner.dp(18);
            GradientDrawable cardBg = UiUtils.applyPaddingDrawable(content, ph, pv, ph, owner.dp(14));
            cardBg.setColor(0xFF2A2A2A);
            cardBg.setCornerRadius(owner.dp(10));
            content.setBackground(cardBg);
            TextView titleView = new TextView(owner.getContext());
            titleView.setText(R.string.polling_warning_title);
            titleView.setTextColor(0xFFFFC107);
            titleView.setTextSize(16f);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            titleView.setPadding(0, 0, 0, owner.dp(12));
            content.addView(titleView);
            TextView bodyView = new TextView(owner.getContext());
            UiUtils.setTextStyle(bodyView, R.string.polling_warning_body, 0xFFCCCCCC, 13f);
            bodyView.setLineSpacing((float)owner.dp(2), 1.0f);
            content.addView(bodyView);
            LinearLayout buttonRow = new LinearLayout(owner.getContext());
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.END);
            buttonRow.setPadding(0, owner.dp(18), 0, 0);
            TextView leftBtn = new TextView(owner.getContext());
            UiUtils.setTextStyle(leftBtn, R.string.cancel, 0xFF888888, 14f);
            leftBtn.setPadding(owner.dp(16), owner.dp(10), owner.dp(16), owner.dp(10));
            leftBtn.setClickable(true);
            // Cancel is built with the previous index and mode 0. The confirm button below gets
            // the new index and mode 1, and the scrim gets the previous index and mode 2.
            leftBtn.setOnClickListener(new PanelClickListener(owner, oldIndex, 0));
            buttonRow.addView(leftBtn);
            TextView rightBtn = new TextView(owner.getContext());
            rightBtn.setText(R.string.polling_confirm);
            rightBtn.setTextColor(0xFFFF5252);
            rightBtn.setTextSize(14f);
            rightBtn.setTypeface(rightBtn.getTypeface(), Typeface.BOLD);
            rightBtn.setPadding(owner.dp(16), owner.dp(10), owner.dp(16), owner.dp(10));
            rightBtn.setClickable(true);
            rightBtn.setOnClickListener(new PanelClickListener(owner, index, 1));
            buttonRow.addView(rightBtn);
            content.addView(buttonRow);
            // Called before the new scrim is built and assigned to owner.overlay.
            owner.dismissOverlay();
            // Scrim...
            FrameLayout scrim = new FrameLayout(owner.getContext());
            // Integer.MIN_VALUE is 0x80000000, which is black at about half alpha.
            scrim.setBackgroundColor(Integer.MIN_VALUE);
            scrim.setOnClickListener(new PanelClickListener(owner, oldIndex, 2));
            Size screen = DispatchHolder.getWindowHolder().getDisplaySize();
            // The card is 280 dp wide or two fifths of the display width, whichever is larger. For
            // example, a display 1920 px wide gives 768 px.
            int cardWidth = Math.max(owner.dp(280), screen.getWidth() * 2 / 5);
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardWidth, -2);
            cardParams.gravity = 17;
            scrim.addView(content, cardParams);
            // Giving the card its own click listener makes it consume taps, so taps on the card do
            // not reach the scrim's listener.
            content.setOnClickListener(new PlaceholderClickListener(0));
            // Show the dialog...
            WindowManager wm = (WindowManager)owner.getContext().getSystemService("window");
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, 2038, 808, -3);
            params.layoutInDisplayCutoutMode = 1;
            // setFitInsetsTypes exists only from API 30, hence the check. Passing 0 keeps the
            // window from being inset by any system bar type.
            if(Build.VERSION.SDK_INT >= 30) {
                params.setFitInsetsTypes(0);
            }
            wm.addView(scrim, params);
            owner.overlay = scrim;

            PointerOverlay pointerOverlay = PointerOverlay.getInstance();
            pointerOverlay.flush();
            // Returns before pollingRateIndex, preferences or the binder are touched.
            return;
        }

        // The index is recorded first, so a later zero-delay choice is compared against this one.
        owner.pollingRateIndex = index;

        SettingsStore store = SettingsStore.getInstance();
        store.prefs.edit().putInt("mouse_polling_rate", rate).apply();
        // The preference is already saved before the binder is tried. A null binder is skipped and
        // a RemoteException is only logged, so the saved rate stands in either case.
        try {
            INativeBinderInterface binder = AppBridgeHelper.getInstance().nativeBinder;
            if(binder != null) {
                binder.setPollingRate(rate);
            }
            return;
        } catch (RemoteException e) {
            Log.e("BasicSettingsPanel", "Failed to set polling rate", e);
            return;
        }
    }

    /**
     * Each call updates the panel field and runs one preferences apply(), with no range check
     * here.
     */
    public final void onValueChanged(float value) {
        this.owner.sensitivity = value;
        app.bridge.SettingsStore store = app.bridge.SettingsStore.getInstance();
        store.prefs.edit().putFloat("mouse_sensitivity", value).apply();
    }
}

package app.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.ShareManager;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.ui2.ClickActionHandler;
import app.ui2.ClickDispatcher;
import app.ui2.ConsumeTouchListener;
import app.ui2.OnConfigChangedListener;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * FloatingPanel — the full-screen mapping config switcher: the bundle's official and personal
 * mapping configs (MappingConfigManager), selecting one, and renaming, deleting and sharing
 * personal ones, creating one and importing one by share code through popups.
 */
public final class FloatingPanel extends FrameLayout {
    public static final int NONE = 0;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams windowParams;
    public boolean dismissed;
    public String currentTab = "official";
    public SavedProfile selectedBundle;
    /** The row whose selection is in progress; null when none. */
    public LinearLayout placeholderLayout;
    /** Rename, delete and share of the selected personal config. */
    public final TextView tab1Button;
    public final TextView tab2Button;
    public final TextView tab3Button;
    public final LinearLayout tabsLayout;
    public final LinearLayout listLayout;
    public final FrameLayout detailPane;
    public TextView selectedTab;
    public FrameLayout popupLayer;
    public FrameLayout loadingOverlay;
    public OnConfigChangedListener configChangedListener;

    public FloatingPanel(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        setBackgroundColor(0xF0000000);

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setBackgroundColor(0xFF1A1A1A);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(0xFF2A2A2A);
        header.setPadding(dp(12), dp(6), dp(6), dp(6));
        tab1Button = addHeaderButton(header, R.string.text_2c859ae18a68, new PanelTask(this, 2));
        tab2Button = addHeaderButton(header, R.string.text_48878b267f94, new PanelTask(this, 3));
        tab3Button = addHeaderButton(header, R.string.text_7f3ab331b26b, new PanelTask(this, 4));
        TextView title = new TextView(context);
        title.setText(R.string.text_2be9414bb811);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        addHeaderButton(header, R.string.import_title, new PanelTask(this, 5));
        ImageView create = new ImageView(context);
        create.setImageResource(R.drawable.ic_plus);
        create.setColorFilter(Color.WHITE);
        create.setOnClickListener(new PanelClickListener2(this, 4));
        header.addView(create, new LinearLayout.LayoutParams(dp(40), dp(40)));
        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.ic_close);
        close.setColorFilter(Color.WHITE);
        close.setOnClickListener(new PanelClickListener2(this, 0));
        header.addView(close, new LinearLayout.LayoutParams(dp(40), dp(40)));
        main.addView(header);

        LinearLayout content = new LinearLayout(context);
        ScrollView left = new ScrollView(context);
        left.setBackgroundColor(0xFF252525);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.VERTICAL);
        left.addView(tabsLayout);
        content.addView(left, new LinearLayout.LayoutParams(0, -1, 0.25f));
        detailPane = new FrameLayout(context);
        ScrollView right = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        right.addView(listLayout);
        detailPane.addView(right, new FrameLayout.LayoutParams(-1, -1));
        content.addView(detailPane, new LinearLayout.LayoutParams(0, -1, 0.75f));
        main.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        addView(main, new FrameLayout.LayoutParams(-1, -1));
        setOnTouchListener(new ConsumeTouchListener(2));

        TextView official = addTab(R.string.text_55b6fce8e3d7);
        official.setOnClickListener(new SourceClickListener(this, official, 0));
        TextView personal = addTab(R.string.text_181f0889a062);
        personal.setOnClickListener(new SourceClickListener(this, personal, 1));
        updatePadding();
        selectItem(official);
        refreshList("official");
    }

    /** Shown through the overlay's toast queue; dropped when the service is not running. */
    public static void showMessage(String message) {
        FloatingService.showToast(message);
    }

    /** While loading a row shows its spinner; otherwise its label, if its config is the active one. */
    public static void updateItemState(LinearLayout item, boolean loading) {
        if (item == null) {
            return;
        }
        View label = item.findViewWithTag("activeLabel");
        View spinner = item.findViewWithTag("spinner");
        if (label != null) {
            String guid = ((SavedProfile) item.getTag()).guid;
            boolean active = !loading && guid != null && guid.equals(MappingConfigManager.getInstance().activeConfigId);
            label.setVisibility(active ? VISIBLE : GONE);
        }
        if (spinner != null) {
            spinner.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    public static void styleButton(TextView button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
            button.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
    }

    public void setOnConfigChangedListener(OnConfigChangedListener listener) {
        configChangedListener = listener;
    }

    /** Closes the panel (the overlay manager removes its window). */
    public final void dismiss() {
        dismissed = true;
        removeOverlay(popupLayer);
        OverlayWindowManager.getInstance().requestToggle(OverlayType.CONFIG_SWITCH);
    }

    /** Lists the official or the other configs; the active one becomes the selection. */
    public final void refreshList(String tab) {
        selectedBundle = null;
        listLayout.removeAllViews();
        MappingConfigManager manager = MappingConfigManager.getInstance();
        boolean official = tab.equals("official");
        for (Object item : manager.configs) {
            SavedProfile profile = (SavedProfile) item;
            if (profile.official != official) {
                continue;
            }
            boolean active = profile.guid != null && profile.guid.equals(manager.activeConfigId);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            row.setTag(profile);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(active ? 0xFF2A4A2A : 0xFF2A2A2A);
            bg.setCornerRadius(dp(8));
            row.setBackground(bg);
            TextView name = new TextView(getContext());
            name.setText(profile.name);
            name.setTextColor(Color.WHITE);
            name.setTextSize(15);
            row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView label = new TextView(getContext());
            label.setText(R.string.text_c54345f5f3a0);
            label.setTextColor(0xFF4CAF50);
            label.setTag("activeLabel");
            label.setVisibility(active ? VISIBLE : GONE);
            row.addView(label);
            ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            spinner.setTag("spinner");
            spinner.setVisibility(GONE);
            row.addView(spinner, new LinearLayout.LayoutParams(dp(20), dp(20)));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.bottomMargin = dp(8);
            row.setOnClickListener(new ClickActionHandler(this, profile, row, 4));
            listLayout.addView(row, rowParams);
            if (active) {
                selectedBundle = profile;
            }
        }
        if (listLayout.getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.text_9d860330362b);
            empty.setTextColor(0xFF888888);
            empty.setPadding(dp(10), dp(20), dp(10), dp(20));
            listLayout.addView(empty);
        }
        boolean personal = selectedBundle != null && !selectedBundle.official;
        styleButton(tab1Button, personal);
        styleButton(tab2Button, personal);
        styleButton(tab3Button, personal);
    }

    /** Highlights the chosen tab. */
    public final void selectItem(TextView tab) {
        if (selectedTab != null) {
            selectedTab.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedTab = tab;
        tab.setBackgroundColor(0xFF3A3A3A);
    }

    /** Fetches a share code for profile (mode 1 or 2) and shows it. */
    public final void requestDownload(SavedProfile profile, int mode) {
        String bundleId = MappingConfigManager.getInstance().bundleId;
        if (bundleId == null) {
            showMessage(String.format(getContext().getString(R.string.share_failed_format), "No bundle selected"));
            return;
        }
        ShareManager.getInstance().fetchShare(1, profile.guid, bundleId, mode, new ResultPanelCallback(this, 2));
    }

    public final void setLoading(boolean loading) {
        if (loading) {
            if (loadingOverlay == null) {
                loadingOverlay = new FrameLayout(getContext());
                loadingOverlay.setBackgroundColor(0x80000000);
                loadingOverlay.setClickable(true);
                FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(dp(48), dp(48));
                spinnerParams.gravity = Gravity.CENTER;
                loadingOverlay.addView(new ProgressBar(getContext()), spinnerParams);
            }
            if (loadingOverlay.getParent() == null) {
                detailPane.addView(loadingOverlay, new FrameLayout.LayoutParams(-1, -1));
            }
        } else if (loadingOverlay != null && loadingOverlay.getParent() == detailPane) {
            detailPane.removeView(loadingOverlay);
        }
    }

    /** Shows popup centred over a dimmed backdrop; a tap on the backdrop closes it. */
    public final void showPopup(LinearLayout popup) {
        removeOverlay(popupLayer);
        FrameLayout backdrop = new FrameLayout(getContext());
        backdrop.setBackgroundColor(0x80000000);
        backdrop.setOnClickListener(new ClickDispatcher(this, 2, backdrop));
        popup.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 3, -2);
        params.gravity = Gravity.CENTER;
        backdrop.addView(popup, params);
        addView(backdrop, new FrameLayout.LayoutParams(-1, -1));
        popupLayer = backdrop;
    }

    public final void removeOverlay(View overlay) {
        if (overlay != null && overlay.getParent() == this) {
            removeView(overlay);
            if (overlay == popupLayer) {
                popupLayer = null;
            }
        }
    }

    /** Keeps the tabs and the list clear of a display cutout. */
    public final void updatePadding() {
        WindowInsets insets = getRootWindowInsets();
        android.view.DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        int left = cutout != null ? cutout.getSafeInsetLeft() : 0;
        int right = cutout != null ? cutout.getSafeInsetRight() : 0;
        tabsLayout.setPadding(dp(10) + left, dp(10), dp(10), dp(10));
        listLayout.setPadding(dp(15), dp(15), dp(15) + right, dp(15));
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        post(new PanelTask(this, 0));
    }

    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public final TextView createBadge(int color, String text) {
        TextView badge = new TextView(getContext());
        badge.setText(text);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(12);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(dp(16), dp(8), dp(16), dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(6));
        badge.setBackground(bg);
        return badge;
    }

    public final LinearLayout createCard(String title, String description, View.OnClickListener onClick) {
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(10), dp(10), dp(10), dp(10));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF3A3A3A);
        bg.setCornerRadius(dp(6));
        card.setBackground(bg);
        card.setOnClickListener(onClick);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        titleView.setTypeface(null, Typeface.BOLD);
        card.addView(titleView);
        TextView descView = new TextView(getContext());
        descView.setText(description);
        descView.setTextColor(0xFFAAAAAA);
        descView.setTextSize(11);
        card.addView(descView);
        return card;
    }

    private TextView addTab(int textRes) {
        TextView tab = new TextView(getContext());
        tab.setText(textRes);
        tab.setTextColor(Color.WHITE);
        tab.setTextSize(14);
        tab.setPadding(dp(15), dp(12), dp(15), dp(12));
        tabsLayout.addView(tab, new LinearLayout.LayoutParams(-1, -2));
        return tab;
    }

    private TextView addHeaderButton(LinearLayout header, int textRes, Runnable action) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setTextSize(13);
        button.setPadding(dp(10), dp(6), dp(10), dp(6));
        button.setOnClickListener(v -> action.run());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = dp(6);
        header.addView(button, params);
        return button;
    }
}

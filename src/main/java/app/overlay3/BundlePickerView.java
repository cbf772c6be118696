package app.overlay3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.net.ShareManager;
import app.ui.UiUtils;
import app.ui2.ClickActionHandler;
import app.ui2.ClickDispatcher;
import app.ui2.ConsumeTouchListener;
import app.ui2.RunnableClickListener;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * BundlePickerView — the full-screen panel of the general recognition layouts, the twin of
 * FloatingPanelView: official and personal tabs on the left, the layouts on the right; a tap makes
 * a layout active. The personal tab adds rename, delete and share buttons and an add button.
 */
public final class BundlePickerView extends FrameLayout {
    public static final int DEFAULT_FLAG = 0;

    public final WindowManager.LayoutParams windowParams;
    public final WindowManager windowManager;
    public ConfigChangeListener configListener;
    public final LinearLayout officialList;
    public final LinearLayout bundleList;
    public final FrameLayout detailPane;
    public FrameLayout fabContainer;
    public String currentTab = "official";
    public TextView selectedTab;
    public final LinearLayout actionRow;
    public final TextView firstActionButton;
    public final TextView secondActionButton;
    public final TextView thirdActionButton;
    public final TextView fourthActionButton;
    public FrameLayout overlayLayer;
    public FrameLayout loadingOverlay;
    public BundleItem selectedBundle = null;
    /** The row whose layout is being made active, until the manager answers. */
    public LinearLayout toolbarLayout = null;

    public BundlePickerView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        if (Build.VERSION.SDK_INT >= 30) {
            windowParams.setFitInsetsTypes(0);
        }
        windowParams.gravity = android.view.Gravity.START | android.view.Gravity.TOP;
        setBackgroundColor(0xF0000000);
        setOnTouchListener(new ConsumeTouchListener(7));

        LinearLayout mainPanel = new LinearLayout(context);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setBackgroundColor(0xFF1A1A1A);
        FrameLayout header = new FrameLayout(context);
        header.setBackgroundColor(0xFF2A2A2A);
        header.setPadding(dp(20), dp(8), dp(20), dp(4));
        TextView titleView = new TextView(context);
        titleView.setText(context.getString(R.string.general_recognition_title));
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(16);
        titleView.setGravity(android.view.Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2);
        titleParams.gravity = android.view.Gravity.CENTER;
        header.addView(titleView, titleParams);

        actionRow = new LinearLayout(context);
        actionRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        actionRow.setVisibility(View.GONE);
        firstActionButton = createActionButton(context.getString(R.string.mm_bn_switch_btn), false, new PanelBuilderRunnable(this, 0));
        actionRow.addView(firstActionButton);
        secondActionButton = createActionButton(context.getString(R.string.mm_bn_unapply_btn), false, new PanelBuilderRunnable(this, 5));
        actionRow.addView(secondActionButton);
        thirdActionButton = createActionButton(context.getString(R.string.mm_bn_edit_btn), false, new PanelBuilderRunnable(this, 6));
        actionRow.addView(thirdActionButton);
        fourthActionButton = createActionButton(context.getString(R.string.mm_bn_config_btn), true, new PanelBuilderRunnable(this, 7));
        actionRow.addView(fourthActionButton);
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(-2, -2);
        rowParams.gravity = android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL;
        rowParams.leftMargin = dp(5);
        header.addView(actionRow, rowParams);

        FrameLayout closeBtn = new FrameLayout(context);
        closeBtn.setClickable(true);
        closeBtn.setFocusable(true);
        TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
        int bgId = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgId != 0) closeBtn.setBackgroundResource(bgId);
        ImageView closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.ic_btn_utility_v_alt_plane);
        closeIcon.setColorFilter(0xFFFFFFFF);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(30), dp(30));
        iconParams.gravity = android.view.Gravity.CENTER;
        closeBtn.addView(closeIcon, iconParams);
        closeBtn.setOnClickListener(new PanelClickListener2(this, 4));
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(dp(48), dp(48));
        btnParams.gravity = android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;
        btnParams.rightMargin = dp(5);
        header.addView(closeBtn, btnParams);
        mainPanel.addView(header, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout contentRow = new LinearLayout(context);
        ScrollView tabScroll = new ScrollView(context);
        tabScroll.setBackgroundColor(0xFF252525);
        officialList = new LinearLayout(context);
        officialList.setOrientation(LinearLayout.VERTICAL);
        tabScroll.addView(officialList);
        contentRow.addView(tabScroll, new LinearLayout.LayoutParams(0, -1, 0.25f));
        View divider = new View(context);
        divider.setBackgroundColor(0xFF3A3A3A);
        contentRow.addView(divider, new LinearLayout.LayoutParams(dp(2), -1));
        detailPane = new FrameLayout(context);
        detailPane.setBackgroundColor(0xFF1A1A1A);
        ScrollView listScroll = new ScrollView(context);
        bundleList = new LinearLayout(context);
        bundleList.setOrientation(LinearLayout.VERTICAL);
        bundleList.setPadding(dp(15), dp(15), dp(15), dp(15));
        listScroll.addView(bundleList);
        detailPane.addView(listScroll, new FrameLayout.LayoutParams(-1, -1));
        contentRow.addView(detailPane, new LinearLayout.LayoutParams(0, -1, 0.75f));
        mainPanel.addView(contentRow, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        addView(mainPanel, new FrameLayout.LayoutParams(-1, -1));

        TextView officialTab = createTab(context.getString(R.string.mm_bn_official_tab_header), "official");
        officialList.addView(officialTab);
        officialList.addView(createTab(context.getString(R.string.mm_bn_personal_tab_header), "personal"));
        selectTab(officialTab, "official");
    }

    public void setOnConfigChangedListener(ConfigChangeListener listener) {
        configListener = listener;
    }

    public final TextView createTab(String text, String tabName) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTextColor(0xFFFFFFFF);
        tab.setTextSize(14);
        tab.setPadding(dp(15), dp(12), dp(15), dp(12));
        tab.setClickable(true);
        setRippleBackground(tab);
        tab.setOnClickListener(new ClickActionHandler(this, tab, tabName, 13));
        return tab;
    }

    /** Highlights tab and rebuilds the list for it. */
    public final void selectTab(TextView tab, String tabName) {
        if (selectedTab != null) {
            selectedTab.setBackgroundColor(0);
            setRippleBackground(selectedTab);
        }
        selectedTab = tab;
        tab.setBackgroundColor(0xFF3A3A3A);
        currentTab = tabName;
        refreshBundleList(tabName);
    }

    private void setRippleBackground(View view) {
        TypedArray ta = getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int bgId = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgId != 0) view.setBackgroundResource(bgId);
    }

    /** Rebuilds the list; the active layout becomes selectedBundle. */
    public final void refreshBundleList(String tabName) {
        selectedBundle = null;
        bundleList.removeAllViews();
        if (fabContainer != null && fabContainer.getParent() == detailPane) {
            detailPane.removeView(fabContainer);
            fabContainer = null;
        }
        boolean personal = "personal".equals(tabName);
        actionRow.setVisibility(View.VISIBLE);
        firstActionButton.setVisibility(personal ? View.VISIBLE : View.GONE);
        secondActionButton.setVisibility(personal ? View.VISIBLE : View.GONE);
        thirdActionButton.setVisibility(personal ? View.VISIBLE : View.GONE);

        GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
        ArrayList<BundleItem> shown = new ArrayList<>();
        for (Object config : manager.configs) {
            if (((BundleItem) config).official != personal) {
                shown.add((BundleItem) config);
            }
        }
        if (shown.isEmpty()) {
            TextView emptyText = new TextView(getContext());
            emptyText.setText(getContext().getString(R.string.mm_bn_empty_bundles_available));
            emptyText.setTextColor(0xFF888888);
            emptyText.setTextSize(14);
            emptyText.setPadding(dp(8), dp(16), dp(8), dp(16));
            bundleList.addView(emptyText);
        }
        for (BundleItem bundle : shown) {
            boolean active = bundle.guid != null && bundle.guid.equals(manager.activeConfigGuid);
            LinearLayout item = new LinearLayout(getContext());
            item.setPadding(dp(12), dp(10), dp(12), dp(10));
            item.setClickable(true);
            item.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // updateActiveLabel reads the layout back from the tag.
            item.setTag(bundle);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(active ? 0xFF2A4A2A : 0xFF2A2A2A);
            bg.setCornerRadius(dp(8));
            item.setBackground(bg);
            TextView nameView = new TextView(getContext());
            nameView.setText(bundle.name);
            nameView.setTextColor(0xFFFFFFFF);
            nameView.setTextSize(15);
            nameView.setMaxLines(1);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            item.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView activeLabel = new TextView(getContext());
            activeLabel.setText(getContext().getString(R.string.mm_bn_active_label));
            activeLabel.setTextColor(0xFF4CAF50);
            activeLabel.setTextSize(12);
            activeLabel.setPadding(dp(8), 0, 0, 0);
            activeLabel.setVisibility(active ? View.VISIBLE : View.GONE);
            activeLabel.setTag("activeLabel");
            item.addView(activeLabel);
            ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            spinner.setVisibility(View.GONE);
            spinner.setTag("spinner");
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(dp(20), dp(20));
            spinnerParams.setMargins(dp(8), 0, 0, 0);
            item.addView(spinner, spinnerParams);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
            itemParams.setMargins(0, 0, 0, dp(8));
            item.setLayoutParams(itemParams);
            item.setOnClickListener(new ClickActionHandler(this, bundle, item, 12));
            bundleList.addView(item);
            if (active) {
                selectedBundle = bundle;
            }
        }
        if (personal) {
            addFab();
        }
        updateActionButtons();
    }

    /** The round add button in the bottom trailing corner of the list. */
    private void addFab() {
        fabContainer = new FrameLayout(getContext());
        StateListDrawable background = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setColor(0xFF66BB6A);
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setColor(0xFF4CAF50);
        background.addState(new int[]{}, normal);
        FrameLayout addBtn = new FrameLayout(getContext());
        addBtn.setClickable(true);
        addBtn.setBackground(background);
        ImageView plusIcon = new ImageView(getContext());
        plusIcon.setImageResource(R.drawable.ic_generic_add);
        plusIcon.setColorFilter(0xFFFFFFFF);
        plusIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams plusParams = new FrameLayout.LayoutParams(dp(24), dp(24));
        plusParams.gravity = android.view.Gravity.CENTER;
        addBtn.addView(plusIcon, plusParams);
        addBtn.setOnClickListener(new PanelClickListener2(this, 5));
        fabContainer.addView(addBtn, new FrameLayout.LayoutParams(dp(56), dp(56)));
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(dp(56), dp(56));
        fabParams.gravity = android.view.Gravity.END | android.view.Gravity.BOTTOM;
        fabParams.bottomMargin = dp(16);
        fabParams.rightMargin = dp(16);
        detailPane.addView(fabContainer, fabParams);
    }

    public final TextView createActionButton(String text, boolean enabled, Runnable onClick) {
        TextView btn = new TextView(getContext());
        btn.setText(text);
        btn.setTextSize(13);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setPadding(dp(12), dp(8), dp(12), dp(8));
        btn.setGravity(android.view.Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF3A3A3A);
        bg.setCornerRadius(dp(4));
        btn.setBackground(bg);
        setButtonEnabled(btn, enabled);
        btn.setOnClickListener(new RunnableClickListener(btn, onClick, 3));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dp(36));
        params.setMargins(0, 0, dp(8), 0);
        btn.setLayoutParams(params);
        return btn;
    }

    /** Rounded label with bold white text on color. */
    public final TextView createBadge(int color, String text) {
        TextView badge = new TextView(getContext());
        badge.setText(text);
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(12);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setGravity(android.view.Gravity.CENTER);
        badge.setPadding(dp(16), dp(8), dp(16), dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(6));
        badge.setBackground(bg);
        return badge;
    }

    /** Clickable card with a bold title over a grey description. */
    public final LinearLayout createCard(String title, String description, View.OnClickListener listener) {
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = UiUtils.applyPaddingDrawable(card, dp(10), dp(10), dp(10), dp(10));
        bg.setColor(0xFF3A3A3A);
        bg.setCornerRadius(dp(6));
        card.setBackground(bg);
        card.setOnClickListener(listener);
        TextView titleText = new TextView(getContext());
        titleText.setText(title);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setTextSize(14);
        titleText.setTypeface(null, Typeface.BOLD);
        card.addView(titleText);
        TextView descriptionText = new TextView(getContext());
        descriptionText.setText(description);
        descriptionText.setTextColor(0xFFAAAAAA);
        descriptionText.setTextSize(11);
        descriptionText.setPadding(0, dp(2), 0, 0);
        card.addView(descriptionText);
        return card;
    }

    /** Rename, delete and share need a selected layout; import is always on. */
    public final void updateActionButtons() {
        boolean enabled = selectedBundle != null;
        setButtonEnabled(firstActionButton, enabled);
        setButtonEnabled(secondActionButton, enabled);
        setButtonEnabled(thirdActionButton, enabled);
        setButtonEnabled(fourthActionButton, true);
    }

    public static void setButtonEnabled(TextView btn, boolean enabled) {
        FloatingPanelView.setButtonEnabled(btn, enabled);
    }

    /** Shares bundle (request 1 local, 2 cloud); the code arrives at an OverlayCallback. */
    public final void submitBundleRequest(BundleItem bundle, int request) {
        String userId = GeneralRecognitionConfigManager.getInstance().userId;
        if (userId == null) {
            FloatingService.instance.dispatchToController(String.format(getContext().getString(R.string.mm_bn_detail_bundle_fetch_failed), "No bundle selected"));
            return;
        }
        ShareManager.getInstance().fetchShare(2, bundle.guid, userId, request, new OverlayCallback(this, 1));
    }

    /** Removes view if it is a direct child; forgets overlayLayer when that is the one. */
    public final void removeOverlay(View view) {
        if (view != null && view.getParent() == this) {
            removeView(view);
            if (view == overlayLayer) {
                overlayLayer = null;
            }
        }
    }

    /** In landscape the lists keep clear of a display cutout on the side it is on. */
    public final void updateContentPadding() {
        int left = 0;
        int right = 0;
        WindowInsets insets = getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            left = rotation == Surface.ROTATION_90 ? cutout.getSafeInsetLeft() : 0;
            right = rotation == Surface.ROTATION_270 ? cutout.getSafeInsetRight() : 0;
        }
        int padding = dp(10);
        officialList.setPadding(padding + left, padding, padding, padding);
        bundleList.setPadding(dp(15), dp(15), dp(15) + right, dp(15));
    }

    public final int dp(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /** One clickable dimming layer with a spinner, over the list while a request runs. */
    public final void setLoadingVisible(boolean show) {
        if (show) {
            if (loadingOverlay == null) {
                loadingOverlay = new FrameLayout(getContext());
                loadingOverlay.setBackgroundColor(0x80000000);
                loadingOverlay.setClickable(true);
                FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(dp(48), dp(48));
                spinnerParams.gravity = android.view.Gravity.CENTER;
                loadingOverlay.addView(new ProgressBar(getContext()), spinnerParams);
            }
            if (loadingOverlay.getParent() == null) {
                detailPane.addView(loadingOverlay, new FrameLayout.LayoutParams(-1, -1));
            }
        } else if (loadingOverlay != null && loadingOverlay.getParent() == detailPane) {
            detailPane.removeView(loadingOverlay);
        }
    }

    /** spinning: the row shows its spinner; else its active label, if its layout is active. */
    public static void updateActiveLabel(LinearLayout item, boolean spinning) {
        if (item == null) return;
        View activeLabel = item.findViewWithTag("activeLabel");
        View spinner = item.findViewWithTag("spinner");
        if (activeLabel != null) {
            String guid = ((BundleItem) item.getTag()).guid;
            boolean active = !spinning && guid != null
                    && guid.equals(GeneralRecognitionConfigManager.getInstance().activeConfigGuid);
            activeLabel.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (spinner != null) {
            spinner.setVisibility(spinning ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows content as the one popup, centred over a dimming layer that closes it when tapped. */
    public final void showOverlay(LinearLayout content) {
        removeOverlay(overlayLayer);
        FrameLayout overlay = new FrameLayout(getContext());
        overlay.setBackgroundColor(0x80000000);
        overlay.setOnClickListener(new ClickDispatcher(this, 12, overlay));
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 3, -2);
        contentParams.gravity = android.view.Gravity.CENTER;
        overlay.addView(content, contentParams);
        addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        overlayLayer = overlay;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        post(new PanelBuilderRunnable(this, 4));
    }
}

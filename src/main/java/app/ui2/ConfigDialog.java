/*
 * Builds a full-screen overlay view for browsing the CloudConfig entries held by
 * RecognitionConfigManager: a header with action buttons and a close button, a left menu with an
 * official and a personal entry, and a right pane that lists the matching configs. Picking a menu
 * entry runs selectTab, then populateList, which rebuilds the rows, records the active config in
 * selectedBundle, shows or hides the header buttons and adds an add button for the personal list.
 * updateButtons, setRowLoading, setLoading and showPopup/removePopup then change that same view
 * tree, and they rely on the views the constructor stores in its fields. submitBundleAction passes
 * a config to ShareManager, or reports a missing configId through the floating service.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import app.overlay.OnCloseListener;
import app.ui.UiUtils;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class ConfigDialog extends FrameLayout {
    public static final int STATE_NONE;
    /**
     * Used both to size cutout padding from the display rotation and, together with windowParams,
     * to place this view as its own window.
     */
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams windowParams;
    public String currentMode = "official";
    /**
     * populateList sets this to the config whose guid equals the manager's selectedId, or leaves
     * it null when none matches, and updateButtons enables the edit, remove and select buttons
     * only while it is non-null.
     */
    public CloudConfig selectedBundle = null;

    public TextView selectedTab;
    public final TextView titleView;
    public final TextView editButton, removeButton, selectButton, confirmButton;
    public LinearLayout container = null;
    public final LinearLayout tabRow, leftList, rightList;
    public final FrameLayout rightPane;
    /**
     * personalButton exists only while the personal list is shown; popupOverlay holds at most one
     * popup at a time; loadingOverlay is built once and then attached and detached as needed.
     */
    public FrameLayout personalButton, popupOverlay, loadingOverlay;
    public OnConfigChangedListener configChangedListener;

    public ConfigDialog(Context context) {
        super(context);

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A full-screen TYPE_APPLICATION_OVERLAY window, which Android allows only from API 26 and
        // only with the draw-over-other-apps permission; the two layout flags let it cover the
        // whole screen, including areas outside the normal layout bounds.
        this.windowParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // SHORT_EDGES lets the content extend into a display cutout on the short edges, so
        // updatePadding has to push the lists away from the notch by hand.
        this.windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // setFitInsetsTypes exists only from API 30; passing 0 stops the window from shrinking
        // itself to avoid the system bars.
        if (Build.VERSION.SDK_INT >= 30) {
            windowParams.setFitInsetsTypes(0);
        }
        // Anchoring the window at the top-left corner with a zero offset keeps the MATCH_PARENT
        // window aligned to the screen origin.
        this.windowParams.gravity = Gravity.TOP | Gravity.START;
        this.windowParams.x = 0;
        this.windowParams.y = 0;

        // A nearly opaque black behind the inner layout, visible wherever the content does not
        // cover the window.
        setBackgroundColor(0xF0000000);

        LinearLayout overlay = new LinearLayout(getContext());
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(0xFF1A1A1A);

        FrameLayout header = new FrameLayout(getContext());
        header.setBackgroundColor(0xFF2A2A2A);
        header.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        this.titleView = new TextView(getContext());
        titleView.setText(getContext().getString(R.string.bundle_config));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        header.addView(titleView, titleParams);

        this.tabRow = new LinearLayout(getContext());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setGravity(Gravity.CENTER_VERTICAL);
        // The row starts hidden; populateList makes it visible on its first run, at the end of
        // this constructor.
        tabRow.setVisibility(View.GONE);

        this.editButton = createButton(getContext().getString(R.string.edit), false, new PanelTask(this, 0));
        tabRow.addView(editButton);
        this.removeButton = createButton(getContext().getString(R.string.remove), false, new PanelTask(this, 1));
        tabRow.addView(removeButton);
        // Only the confirm button passes true, so it starts enabled with white text while the
        // other three start disabled and greyed until updateButtons sees a selection.
        this.selectButton = createButton(getContext().getString(R.string.select), false, new PanelTask(this, 6));
        tabRow.addView(selectButton);
        this.confirmButton = createButton(getContext().getString(R.string.confirm), true, new PanelTask(this, 7));
        tabRow.addView(confirmButton);

        FrameLayout.LayoutParams tabRowParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabRowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        tabRowParams.leftMargin = dpToPx(5);
        header.addView(tabRow, tabRowParams);

        FrameLayout closeBtn = new FrameLayout(getContext());
        closeBtn.setClickable(true);
        closeBtn.setFocusable(true);

        // Looks up the theme's borderless ripple drawable; the TypedArray has to be recycled, and
        // a resource id of 0 means the theme defines none, in which case no background is set.
        int[] attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};
        android.content.res.TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int bgResId = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgResId != 0)
            closeBtn.setBackgroundResource(bgResId);

        ImageView closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_exit_2);
        closeIcon.setColorFilter(Color.WHITE);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);

        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(dpToPx(30), dpToPx(30));
        closeLp.gravity = Gravity.CENTER;
        closeBtn.addView(closeIcon, closeLp);

        closeBtn.setOnClickListener(new ClickHandler(this, 5));

        FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(
                dpToPx(48), dpToPx(48));
        closeBtnParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        closeBtnParams.rightMargin = dpToPx(5);
        header.addView(closeBtn, closeBtnParams);

        overlay.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentRow = new LinearLayout(getContext());
        contentRow.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView scrollLeft = new ScrollView(getContext());
        scrollLeft.setBackgroundColor(0xFF252525);

        this.leftList = new LinearLayout(getContext());
        leftList.setOrientation(LinearLayout.VERTICAL);
        scrollLeft.addView(leftList);
        // Weights of 0.25 and 0.75 with zero widths split the row's width between the menu and the
        // right pane after the fixed 2dp divider, for example 1000px of space gives 250px and
        // 750px.
        contentRow.addView(scrollLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.25f));

        View divider = new View(getContext());
        divider.setBackgroundColor(0xFF3A3A3A);
        contentRow.addView(divider, new LinearLayout.LayoutParams(dpToPx(2), ViewGroup.LayoutParams.MATCH_PARENT));

        this.rightPane = new FrameLayout(getContext());
        rightPane.setBackgroundColor(0xFF1A1A1A);

        ScrollView scrollRight = new ScrollView(getContext());
        scrollRight.setBackgroundColor(0);
        this.rightList = new LinearLayout(getContext());
        rightList.setOrientation(LinearLayout.VERTICAL);
        rightList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        scrollRight.addView(rightList);
        rightPane.addView(scrollRight, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentRow.addView(rightPane, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.75f));

        // The view is not attached to a window yet, so getRootWindowInsets returns null and this
        // first call applies padding with zero cutout insets.
        updatePadding();

        // Height 0 with weight 1 makes the content row fill the height the header leaves free.
        overlay.addView(contentRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnTouchListener(new ConsumeTouchListener(1));

        // The two menu entries are created with different codes, 1 for official and 0 for
        // personal, and each listener also receives its own TextView.
        leftList.removeAllViews();
        TextView officialTab = createMenuItem(getContext().getString(R.string.official));
        officialTab.setOnClickListener(new TypeSelectListener(this, officialTab, 1));
        leftList.addView(officialTab);

        TextView personalTab = createMenuItem(getContext().getString(R.string.personal));
        personalTab.setOnClickListener(new TypeSelectListener(this, personalTab, 0));
        leftList.addView(personalTab);

        // Starts on the official list, which is why editButton, removeButton and selectButton are
        // hidden at first.
        selectTab(officialTab);
        populateList("official");
    }

    /**
     * Run at the end of every populateList; confirm stays enabled no matter what is selected.
     */
    public void updateButtons() {
        boolean hasSelection = (selectedBundle != null);
        setButtonEnabled(editButton, hasSelection);
        setButtonEnabled(removeButton, hasSelection);
        setButtonEnabled(selectButton, hasSelection);
        setButtonEnabled(confirmButton, true);
    }

    /**
     * The disabled look matches what createButton gives a non-accent button: half alpha and grey
     * text. A null button is ignored.
     */
    public static void setButtonEnabled(TextView button, boolean enabled) {
        if (button == null)
            return;
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.5f);
        button.setTextColor(enabled ? Color.WHITE : 0xFF666666);
    }

    /**
     * Resets the previously highlighted entry to the theme's ripple background, clearing its
     * colour first so a theme without that attribute leaves it transparent, then gives the new
     * entry a solid highlight that replaces its own ripple.
     */
    public void selectTab(TextView tab) {
        if (selectedTab != null) {
            selectedTab.setBackgroundColor(0x00000000);
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            android.content.res.TypedArray ta = getContext().obtainStyledAttributes(attrs);
            int bgResId = ta.getResourceId(0, 0);
            ta.recycle();
            if (bgResId != 0)
                selectedTab.setBackgroundResource(bgResId);
        }
        selectedTab = tab;
        tab.setBackgroundColor(0xFF3A3A3A);
    }

    public void setOnConfigChangedListener(OnConfigChangedListener listener) {
        this.configChangedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
    }

    /**
     * Does nothing while FloatingService.instance is null, so messages sent before the service
     * exists are dropped.
     */
    public static void showFloatingMessage(String message) {
        FloatingService floatingService = FloatingService.instance;
        if (floatingService != null) {
            floatingService.dispatchToController(message);
        }
    }

    // Hides the "active" label while the row's spinner is shown, and restores it afterwards.
    public static void setRowLoading(LinearLayout row, boolean loading) {
        // Relies on populateList having stored the row's CloudConfig as its tag and tagged the
        // children "activeLabel" and "spinner"; a row without those children is skipped quietly.
        if (row == null)
            return;
        View activeLabel = row.findViewWithTag("activeLabel");
        View spinner = row.findViewWithTag("spinner");
        if (activeLabel != null) {
            boolean isActive = false;
            // When loading ends, the label is not simply restored: the manager's current
            // selectedId is read again, so it shows only if this row is still the active one.
            if (!loading) {
                RecognitionConfigManager manager = RecognitionConfigManager.getInstance();
                String guid = ((CloudConfig) row.getTag()).guid;
                isActive = guid != null && guid.equals(manager.selectedId);
            }
            activeLabel.setVisibility(isActive ? View.VISIBLE : View.GONE);
        }
        if (spinner != null)
            spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted to the view's message queue, so the task runs on a later loop turn rather than
        // inside the configuration callback.
        post(new PanelTask(this, 2));
    }

    /**
     * Returns the safe insets in left, top, right, bottom order, which updatePadding indexes as 0
     * for left and 2 for right; it is all zeros while detached or when the display has no cutout.
     */
    private int[] getDisplayCutoutSafeInsets() {
        int[] result = new int[]{0, 0, 0, 0};
        WindowInsets rootWindowInsets = getRootWindowInsets();
        if (rootWindowInsets == null)
            return result;
        DisplayCutout cutoutInsets = rootWindowInsets.getDisplayCutout();
        return cutoutInsets == null ? result : new int[]{
                cutoutInsets.getSafeInsetLeft(), cutoutInsets.getSafeInsetTop(),
                cutoutInsets.getSafeInsetRight(), cutoutInsets.getSafeInsetBottom()};
    }

    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    private int getStatusBarHeight() {
        // Looks up the framework dimension by name and returns 0 when the resource is not found.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId <= 0 ? 0 : getResources().getDimensionPixelSize(resId);
    }

    /**
     * The overlay is created once and then reused; it is added only when it has no parent, because
     * adding a view that already has a parent throws, and it is removed only while rightPane holds
     * it, so repeated calls with the same value do nothing extra.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            if (loadingOverlay == null) {
                loadingOverlay = new FrameLayout(getContext());
                loadingOverlay.setBackgroundColor(0x80000000);
                // Being clickable, the dim layer absorbs taps so the rows beneath it cannot be
                // pressed while loading.
                loadingOverlay.setClickable(true);
                ProgressBar progressBar = new ProgressBar(getContext());
                progressBar.setIndeterminate(true);
                FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(dpToPx(48), dpToPx(48));
                pbParams.gravity = Gravity.CENTER;
                loadingOverlay.addView(progressBar, pbParams);
            }
            if (loadingOverlay.getParent() == null) {
                rightPane.addView(loadingOverlay, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (loadingOverlay != null && loadingOverlay.getParent() == rightPane) {
            rightPane.removeView(loadingOverlay);
        }
    }

    /**
     * Each menu entry fills the menu's width and uses the theme's bounded ripple background, or
     * none if the theme lacks one.
     */
    public TextView createMenuItem(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(14);
        item.setPadding(dpToPx(15), dpToPx(12), dpToPx(15), dpToPx(12));
        item.setClickable(true);
        item.setFocusable(true);

        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        android.content.res.TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int bgResId = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgResId != 0)
            item.setBackgroundResource(bgResId);

        item.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * accentColor sets both the text colour and the starting enabled state; the click goes through
     * RunnableClickListener together with the button and the Runnable.
     */
    public TextView createButton(String text, boolean accentColor, Runnable action) {
        TextView btn = new TextView(getContext());
        btn.setText(text);
        btn.setTextColor(accentColor ? Color.WHITE : 0xFF666666);
        btn.setTextSize(13);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        btn.setGravity(Gravity.CENTER);
        btn.setClickable(true);
        btn.setFocusable(true);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF3A3A3A);
        bg.setCornerRadius(dpToPx(4));
        btn.setBackground(bg);

        btn.setEnabled(accentColor);
        btn.setAlpha(accentColor ? 1.0f : 0.5f);
        btn.setOnClickListener(new RunnableClickListener(btn, action, 1));

        // A fixed 36dp height with an 8dp right margin spaces the buttons evenly in the header
        // row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(36));
        lp.setMargins(0, 0, dpToPx(8), 0);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * Rebuilds the right pane from scratch: it clears the selection, the rows and any earlier add
     * button, then fills them again for the given type.
     */
    public void populateList(String type) {
        selectedBundle = null;
        rightList.removeAllViews();

        if (personalButton != null && personalButton.getParent() == rightPane) {
            rightPane.removeView(personalButton);
            personalButton = null;
        }

        // In both cases the tab row becomes visible; the official list shows only the confirm
        // button, while the personal list also shows edit, remove and select.
        if (type.equals("personal")) {
            tabRow.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
        } else {
            tabRow.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }

        // Official configs for the "official" tab, all others for the personal tab
        boolean wantOfficial = type.equals("official");
        ArrayList<CloudConfig> filtered = new ArrayList<>();
        // Every element of the manager's list is cast to CloudConfig; with "official" only
        // official entries are kept, and any other type string keeps the non-official ones.
        ArrayList<?> configs = RecognitionConfigManager.getInstance().configs;
        int count = configs.size();
        for (int i = 0; i < count; i++) {
            CloudConfig cfg = (CloudConfig) configs.get(i);
            if (cfg.official == wantOfficial)
                filtered.add(cfg);
        }

        if (filtered.isEmpty()) {
            TextView emptyLabel = new TextView(getContext());
            emptyLabel.setText(getContext().getString(R.string.no_configurations_available));
            emptyLabel.setTextColor(Color.GRAY);
            emptyLabel.setTextSize(14);
            emptyLabel.setPadding(dpToPx(10), dpToPx(20), dpToPx(10), dpToPx(20));
            rightList.addView(emptyLabel);
        } else {
            for (CloudConfig cfg : filtered) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
                row.setClickable(true);
                row.setFocusable(true);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // The row keeps its CloudConfig as its tag, which setRowLoading reads back later.
                row.setTag(cfg);

                String guid = cfg.guid;
                // A row is active when its guid equals the manager's selectedId; a null guid is
                // never active, and the active row gets a green-tinted background.
                boolean isActive = guid != null && guid.equals(RecognitionConfigManager.getInstance().selectedId);

                GradientDrawable rowBg = new GradientDrawable();
                rowBg.setColor(isActive ? 0xFF2A4A2A : 0xFF2A2A2A);
                rowBg.setCornerRadius(dpToPx(8));
                row.setBackground(rowBg);

                TextView nameLabel = new TextView(getContext());
                nameLabel.setText(cfg.name);
                nameLabel.setTextColor(Color.WHITE);
                nameLabel.setTextSize(15);
                row.addView(nameLabel, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                TextView activeBadge = new TextView(getContext());
                activeBadge.setText(getContext().getString(R.string.active));
                activeBadge.setTextColor(0xFF4CAF50);
                activeBadge.setTextSize(12);
                activeBadge.setPadding(dpToPx(8), 0, 0, 0);
                activeBadge.setVisibility(isActive ? View.VISIBLE : View.GONE);
                // The tags "activeLabel" and "spinner" are the names setRowLoading searches for,
                // so changing them here breaks that method.
                activeBadge.setTag("activeLabel");
                row.addView(activeBadge);

                ProgressBar rowSpinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
                rowSpinner.setIndeterminate(true);
                rowSpinner.setVisibility(View.GONE);
                rowSpinner.setTag("spinner");
                LinearLayout.LayoutParams spinLp = new LinearLayout.LayoutParams(dpToPx(20), dpToPx(20));
                spinLp.setMargins(dpToPx(8), 0, 0, 0);
                row.addView(rowSpinner, spinLp);

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(0, 0, 0, dpToPx(8));
                row.setLayoutParams(rowParams);

                // The click handler gets this dialog, the config, its row and the code 2.
                row.setOnClickListener(new ClickActionHandler(this, cfg, row, 2));
                rightList.addView(row);
                // If several configs share the selected guid, the last one in the list ends up in
                // selectedBundle.
                String activeCheckGuid = cfg.guid;
                if (activeCheckGuid != null && activeCheckGuid.equals(RecognitionConfigManager.getInstance().selectedId))
                    selectedBundle = cfg;
            }
        }

        // Only the personal list gets the round add button, placed in the bottom-right corner of
        // rightPane over the scrolling list.
        if (type.equals("personal")) {
            FrameLayout fabContainer = new FrameLayout(getContext());

            GradientDrawable shadowBg = new GradientDrawable();
            shadowBg.setShape(GradientDrawable.OVAL);
            shadowBg.setColor(0x40000000);
            View shadowView = new View(getContext());
            shadowView.setBackground(shadowBg);
            FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56));
            // A translucent oval the same size, offset 2dp down and right, drawn under the button
            // as a simple shadow.
            shadowParams.setMargins(dpToPx(2), dpToPx(2), 0, 0);
            fabContainer.addView(shadowView, shadowParams);

            FrameLayout fabInner = new FrameLayout(getContext());
            fabInner.setClickable(true);
            fabInner.setFocusable(true);

            StateListDrawable fabBg = new StateListDrawable();

            GradientDrawable fabPressed = new GradientDrawable();
            fabPressed.setShape(GradientDrawable.OVAL);
            fabPressed.setColor(0xFF66BB6A);
            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first state that matches, and an empty set matches every state.
            fabBg.addState(new int[]{android.R.attr.state_pressed}, fabPressed);

            GradientDrawable fabDefault = new GradientDrawable();
            fabDefault.setShape(GradientDrawable.OVAL);
            fabDefault.setColor(0xFF4CAF50);
            fabBg.addState(new int[]{}, fabDefault);

            fabInner.setBackground(fabBg);

            ImageView fabIcon = new ImageView(getContext());
            fabIcon.setImageResource(R.drawable.ic_plus);
            fabIcon.setColorFilter(Color.WHITE);
            fabIcon.setScaleType(ImageView.ScaleType.CENTER);
            FrameLayout.LayoutParams fabIconParams = new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24));
            fabIconParams.gravity = Gravity.CENTER;
            fabInner.addView(fabIcon, fabIconParams);

            fabInner.setOnClickListener(new ClickHandler(this, 2));
            fabContainer.addView(fabInner, new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56)));

            personalButton = fabContainer;
            FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56));
            fabParams.gravity = Gravity.BOTTOM | Gravity.END;
            fabParams.bottomMargin = dpToPx(16);
            fabParams.rightMargin = dpToPx(16);
            rightPane.addView(personalButton, fabParams);
        }

        // Runs after the loop so the buttons reflect the selectedBundle found in it.
        updateButtons();
    }

    public void updatePadding() {
        int[] cutoutInsets = getDisplayCutoutSafeInsets();
        int padding = dpToPx(10);
        // A rotation of 1 or 3 is a 90 or 270 degree display rotation: at 90 the left list gains
        // the left safe inset, at 270 the right list gains the right safe inset. For example, with
        // 10dp at density 2 (20px) and an 80px left cutout at 90 degrees, leftList gets 100px of
        // left padding.
        int displayRotation = windowManager.getDefaultDisplay().getRotation();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (displayRotation == 1) {
                leftList.setPadding(padding + cutoutInsets[0], padding, padding, padding);
                rightList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
            } else if (displayRotation == 3) {
                leftList.setPadding(padding, padding, padding, padding);
                rightList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15) + cutoutInsets[2], dpToPx(15));
            } else {
                leftList.setPadding(padding, padding, padding, padding);
                rightList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
            }
        } else {
            leftList.setPadding(padding, padding, padding, padding);
            rightList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        }
    }

    /**
     * Removes the view only if this dialog is its parent, and clears popupOverlay only when the
     * removed view is that field, so other children can be passed in without losing the tracked
     * popup.
     */
    public void removePopup(View overlay) {
        if (overlay != null && overlay.getParent() == this) {
            removeView(overlay);
            if (overlay == popupOverlay)
                popupOverlay = null;
        }
    }

    public void showPopup(LinearLayout dialog) {
        // Any earlier popup is removed first, so at most one popup overlay sits above the content.
        removePopup(popupOverlay);
        FrameLayout overlay = new FrameLayout(getContext());
        overlay.setBackgroundColor(0x80000000);
        overlay.setOnClickListener(new ClickDispatcher(this, 1, overlay));

        // The popup's width is a third of the screen width, for example 2400px wide gives 800px,
        // and its height wraps the dialog content.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels / 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        overlay.addView(dialog, params);

        addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupOverlay = overlay;
    }

    /**
     * Converts with the display density and rounds to the nearest pixel, for example 15dp at
     * density 2.625 gives 39.375, which rounds to 39px.
     */
    public int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public void submitBundleAction(CloudConfig cfg, int action) {
        // Without a configId no request is sent; the formatted error message goes to the floating
        // service and the method returns.
        String configId = RecognitionConfigManager.getInstance().configId;
        if (configId == null) {
            Object[] args = new Object[]{"No bundle selected"};
            String fmt = getContext().getString(R.string.error_format);
            showFloatingMessage(String.format(fmt, args));
            return;
        }

        // The request passes the code 2, the config's guid, the configId and the action to
        // ShareManager, with a DialogCallback holding this dialog and the code 1.
        ShareManager.getInstance().fetchShare(2, cfg.guid, configId, action, new DialogCallback(this, 1));
    }

    /**
     * Returns a bold white label on a rounded 6dp background in the given colour; the caller adds
     * it to a layout.
     */
    public TextView createBadgeView(int bgColor, String text) {
        Context context = getContext();
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(dpToPx(6));
        tv.setBackground(bg);
        return tv;
    }

    public LinearLayout createCardView(String name, String description, View.OnClickListener onClick) {
        Context context = getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // The drawable returned by UiUtils.applyPaddingDrawable is given a grey fill and 6dp
        // corners and then set as the card's background.
        GradientDrawable cardBg = UiUtils.applyPaddingDrawable(card, dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        cardBg.setColor(0xFF3A3A3A);
        cardBg.setCornerRadius(dpToPx(6));
        card.setBackground(cardBg);
        // The whole card takes the caller's click listener; the name and description inside it are
        // plain text views stacked vertically.
        card.setOnClickListener(onClick);

        TextView nameText = new TextView(context);
        nameText.setText(name);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(14);
        nameText.setTypeface(null, Typeface.BOLD);
        card.addView(nameText);

        TextView descText = new TextView(context);
        descText.setText(description);
        descText.setTextColor(0xFFAAAAAA);
        descText.setTextSize(11);
        descText.setPadding(0, dpToPx(2), 0, 0);
        card.addView(descText);
        return card;
    }

    static {
        // The constant is assigned in the static initializer and is 0.
        STATE_NONE = 0;
    }

}

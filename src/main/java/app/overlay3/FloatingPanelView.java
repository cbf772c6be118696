/*
 * Builds a full-screen overlay panel that lists bundles from GeneralPatternConfigManager under an
 * official and a personal category. The constructor assembles a header (title, a row of four
 * action buttons, a close button) and a two-column body, then calls populateCategories, which
 * selects the official tab and so runs refreshBundleList. Each refresh rebuilds the rows for the
 * chosen category, records the active bundle in selectedBundle, and ends with updateActionButtons,
 * which enables the first three buttons only when a bundle is selected. Popups and a loading
 * overlay are layered over the panel by showPopup/dismissPopup and setLoading, and configuration
 * changes post a deferred PanelBuilderTask.
 */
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
import android.view.Gravity;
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
import app.overlay.OnCloseListener;
import app.ui.UiUtils;
import app.ui2.ClickActionHandler;
import app.ui2.ClickDispatcher;
import app.ui2.ConsumeTouchListener;
import app.ui2.RunnableClickListener;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class FloatingPanelView extends FrameLayout {
    public static final int DEFAULT_STATE = 0;

    public final WindowManager.LayoutParams windowParams;
    public final WindowManager windowManager;

    public ConfigChangeListener configChangeListener;

    /**
     * Holds the two category tabs, not bundle rows; populateCategories refills it.
     */
    public final LinearLayout officialList;
    /**
     * Rows for the bundles of the selected category, cleared and rebuilt on each refresh.
     */
    public final LinearLayout bundleList;
    public final FrameLayout contentArea;
    /**
     * Floating add container, present only while the personal category is shown; every refresh
     * removes it and sets it to null before deciding whether to build a new one.
     */
    public FrameLayout addButton;
    /**
     * Either "official" or "personal"; filtering treats any value other than "official" as the
     * non-official set.
     */
    public String selectedCategory = "official";
    /**
     * Currently highlighted tab, null until the first selectCategory call.
     */
    public TextView selectedTab;
    public final TextView titleView;
    public final LinearLayout scopeRow;
    public final TextView firstActionButton;
    public final TextView secondActionButton;
    public final TextView thirdActionButton;
    public final TextView fourthActionButton;
    /**
     * At most one popup exists at a time, because showPopup dismisses the current one before
     * adding another.
     */
    public FrameLayout popupOverlay;
    /**
     * Created lazily on first show and then reused; it lives inside contentArea, not in the root.
     */
    public FrameLayout loadingOverlay;
    /**
     * Reset on every refresh and set only to a row whose guid equals activeConfigId; it drives
     * whether the first three action buttons are enabled.
     */
    public Bundle2 selectedBundle = null;
    public LinearLayout placeholderLayout = null;

    public FloatingPanelView(Context context) {
        super(context);

        windowManager =  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // Both -1 sizes make the window match the full screen, and the flags let it lay out over
        // the whole screen area rather than inside the usual decor limits.
        windowParams = new WindowManager.LayoutParams(
                -1,
                -1,
                2038,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT
        );
        // Lets the panel extend into the cutout on short edges; updatePadding then pushes the
        // lists away from the cutout using the safe insets.
        windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // setFitInsetsTypes exists from API 30; passing 0 stops the window from being shrunk to
        // avoid any inset type, keeping it full-screen.
        if (Build.VERSION.SDK_INT >= 30) {
            windowParams.setFitInsetsTypes(0);
        }

        windowParams.gravity = android.view.Gravity.START | android.view.Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;

        setBackgroundColor(0xF0000000);

        setOnTouchListener(new ConsumeTouchListener(6));

        LinearLayout mainPanel = new LinearLayout(getContext());
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setBackgroundColor(0xFF1A1A1A);

        FrameLayout header = new FrameLayout(getContext());
        header.setBackgroundColor(0xFF2A2A2A);
        header.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        titleView = new TextView(getContext());
        titleView.setText(getContext().getString(R.string.mm_bn_header_title));
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2);
        titleParams.gravity = 17;
        header.addView(titleView, titleParams);

        scopeRow = new LinearLayout(getContext());
        scopeRow.setOrientation(LinearLayout.HORIZONTAL);
        scopeRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Starts hidden; refreshBundleList, reached from populateCategories at the end of the
        // constructor, makes it visible.
        scopeRow.setVisibility(View.GONE);

        // Only the fourth button is created enabled (its green flag is true); updateActionButtons
        // recomputes all four after every refresh.
        firstActionButton = createActionButton(getContext().getString(R.string.mm_bn_switch_btn), false, new PanelBuilderTask(this, 0));
        scopeRow.addView(firstActionButton);

        secondActionButton = createActionButton(getContext().getString(R.string.mm_bn_unapply_btn), false, new PanelBuilderTask(this, 1));
        scopeRow.addView(secondActionButton);

        thirdActionButton = createActionButton(getContext().getString(R.string.mm_bn_edit_btn), false, new PanelBuilderTask(this, 2));
        scopeRow.addView(thirdActionButton);

        fourthActionButton = createActionButton(getContext().getString(R.string.mm_bn_config_btn), true, new PanelBuilderTask(this, 3));
        scopeRow.addView(fourthActionButton);

        FrameLayout.LayoutParams scopeRowParams = new FrameLayout.LayoutParams(-2, -2);
        scopeRowParams.gravity = 0x00800013;
        scopeRowParams.leftMargin = dpToPx(5);
        header.addView(scopeRow, scopeRowParams);

        FrameLayout closeBtn = new FrameLayout(getContext());
        closeBtn.setClickable(true);
        closeBtn.setFocusable(true);
        // Resolves the theme's borderless ripple; the TypedArray is recycled right after reading,
        // and if the theme lacks the attribute (id 0) the button keeps no background.
        TypedArray ta = getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackgroundBorderless}
        );
        int bgId = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgId != 0) closeBtn.setBackgroundResource(bgId);

        ImageView closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_btn_utility_v_alt_plane);
        closeIcon.setColorFilter(0xFFFFFFFF);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dpToPx(30), dpToPx(30));
        iconParams.gravity = 17;
        closeBtn.addView(closeIcon, iconParams);

        closeBtn.setOnClickListener(new ButtonClickListener(this, 0));
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(dpToPx(48), dpToPx(48));
        btnParams.gravity = 0x00800015;
        btnParams.rightMargin = dpToPx(5);
        header.addView(closeBtn, btnParams);

        mainPanel.addView(header, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout contentRow = new LinearLayout(getContext());
        contentRow.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView officialScroll = new ScrollView(getContext());
        officialScroll.setBackgroundColor(0xFF252525);
        officialList = new LinearLayout(getContext());
        officialList.setOrientation(LinearLayout.VERTICAL);
        officialScroll.addView(officialList);
        // Zero width with weights 0.25 here and 0.75 for contentArea splits the space left after
        // the fixed 2dp divider one quarter to three quarters.
        contentRow.addView(officialScroll, new LinearLayout.LayoutParams(0, -1, 0.25f));

        View divider = new View(getContext());
        divider.setBackgroundColor(0xFF3A3A3A);
        contentRow.addView(divider, new LinearLayout.LayoutParams(dpToPx(2), -1));

        // A FrameLayout so the add button and loading overlay can float over the bundle scroll
        // view.
        contentArea = new FrameLayout(getContext());
        contentArea.setBackgroundColor(0xFF1A1A1A);

        ScrollView bundleScroll = new ScrollView(getContext());
        bundleScroll.setBackgroundColor(0);
        bundleList = new LinearLayout(getContext());
        bundleList.setOrientation(LinearLayout.VERTICAL);
        bundleList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        bundleScroll.addView(bundleList);
        contentArea.addView(bundleScroll, new FrameLayout.LayoutParams(-1, -1));

        contentRow.addView(contentArea, new LinearLayout.LayoutParams(0, -1, 0.75f));
        // Zero height with weight 1 lets the body fill all height below the header.
        mainPanel.addView(contentRow, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        addView(mainPanel, new FrameLayout.LayoutParams(-1, -1));
        // Must run last, because the refresh it triggers reads scopeRow, the action buttons,
        // bundleList and contentArea assigned above.
        populateCategories();
    }

    public void setOnCloseListener(OnCloseListener listener) {}

    public void setOnConfigChangedListener(ConfigChangeListener listener) {
        configChangeListener = listener;
    }

    /**
     * Recreates both tabs, so calling it again also resets the selection to the official category.
     */
    public final void populateCategories() {
        officialList.removeAllViews();

        TextView officialTab = createCategoryTab(getContext().getString(R.string.mm_bn_official_tab_header), "official");
        TextView personalTab = createCategoryTab(getContext().getString(R.string.mm_bn_personal_tab_header), "personal");

        officialList.addView(officialTab);
        officialList.addView(personalTab);
        selectCategory(officialTab, "official");
    }

    public final TextView createCategoryTab(String text, String category) {
        final TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTextColor(0xFFFFFFFF);
        tab.setTextSize(14);
        tab.setPadding(dpToPx(15), dpToPx(12), dpToPx(15), dpToPx(12));
        tab.setClickable(true);
        tab.setFocusable(true);

        TypedArray ta = getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground}
        );
        int bgId = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgId != 0) tab.setBackgroundResource(bgId);

        tab.setOnClickListener(new ClickActionHandler(this, tab, category, 9));
        return tab;
    }

    public final void selectCategory(TextView tab, String category) {
        // The highlight colour is cleared first so that, when the theme gives no ripple (bgId 0),
        // the previous tab does not stay highlighted.
        if (selectedTab != null) {
            selectedTab.setBackgroundColor(0);
            TypedArray ta = getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.selectableItemBackground}
            );
            int bgId = ta.getResourceId(0, 0);
            ta.recycle();
            if (bgId != 0) selectedTab.setBackgroundResource(bgId);
        }
        selectedTab = tab;
        tab.setBackgroundColor(0xFF3A3A3A);
        selectedCategory = category;
        // Refreshes on every selection, including a re-tap of the tab already selected.
        refreshBundleList(category);
    }

    public final void refreshBundleList(String category) {
        // Cleared first and restored only if an active row is found below; when the active bundle
        // belongs to the other category the action buttons end up disabled.
        selectedBundle = null;
        bundleList.removeAllViews();

        // Nulling the field guarantees a personal refresh builds a fresh add button, so no two are
        // ever attached at once.
        if (addButton != null && addButton.getParent() == contentArea) {
            contentArea.removeView(addButton);
            addButton = null;
        }

        // scopeRow is shown in both branches; only the personal category shows the first three
        // buttons, leaving the fourth alone otherwise.
        if ("personal".equals(category)) {
            scopeRow.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.VISIBLE);
            secondActionButton.setVisibility(View.VISIBLE);
            thirdActionButton.setVisibility(View.VISIBLE);
        } else {
            scopeRow.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.GONE);
            secondActionButton.setVisibility(View.GONE);
            thirdActionButton.setVisibility(View.GONE);
        }

        GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
        ArrayList<Bundle2> filteredList = new ArrayList<>();
        ArrayList bundles = manager.configs;
        int count = bundles.size();
        // Partitions by isOfficial: with configs [A official, B, C], the official tab shows A and
        // the personal tab shows B and C.
        if ("official".equals(category)) {
            for (int i = 0; i < count; i++) {
                Bundle2 candidate = (Bundle2) bundles.get(i);
                if (candidate.isOfficial) {
                    filteredList.add(candidate);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                Bundle2 candidate = (Bundle2) bundles.get(i);
                if (!candidate.isOfficial) {
                    filteredList.add(candidate);
                }
            }
        }

        // An empty category shows a grey placeholder, and selectedBundle stays null so the first
        // three buttons stay disabled.
        if (filteredList.isEmpty()) {
            TextView emptyText = new TextView(getContext());
            emptyText.setText(getContext().getString(R.string.mm_bn_empty_bundles_available));
            emptyText.setTextColor(0xFF888888);
            emptyText.setTextSize(14);
            emptyText.setPadding(dpToPx(8), dpToPx(16), dpToPx(8), dpToPx(16));
            bundleList.addView(emptyText);
        } else {
            for (final Bundle2 bundle : filteredList) {
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(LinearLayout.HORIZONTAL);
                item.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
                item.setClickable(true);
                item.setFocusable(true);
                item.setGravity(android.view.Gravity.CENTER_VERTICAL);

                // The tag keeps the bundle so updateActiveLabel can read its guid back from the
                // row.
                item.setTag(bundle);
                GeneralPatternConfigManager stateManager = GeneralPatternConfigManager.getInstance();
                String bundleGuid = bundle.guid;
                // A null guid is never active; active rows get a green-tinted background, others
                // grey.
                boolean active = bundleGuid != null && bundleGuid.equals(stateManager.activeConfigId);
                int bgColor = active ? 0xFF2A4A2A : 0xFF2A2A2A;
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(bgColor);
                bg.setCornerRadius(dpToPx(8));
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
                activeLabel.setPadding(dpToPx(8), 0, 0, 0);
                activeLabel.setVisibility(active ? View.VISIBLE : View.GONE);
                // The "activeLabel" and "spinner" tags are the keys updateActiveLabel looks up
                // with findViewWithTag, so both places must use the same strings.
                activeLabel.setTag("activeLabel");
                item.addView(activeLabel);

                ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
                spinner.setIndeterminate(true);
                spinner.setVisibility(View.GONE);
                spinner.setTag("spinner");
                LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(dpToPx(20), dpToPx(20));
                spinnerParams.setMargins(dpToPx(8), 0, 0, 0);
                item.addView(spinner, spinnerParams);

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                itemParams.setMargins(0, 0, 0, dpToPx(8));
                item.setLayoutParams(itemParams);

                item.setOnClickListener(new ClickActionHandler(this, bundle, item, 10));
                bundleList.addView(item);

                // If several rows share the active guid, the last one becomes selectedBundle.
                GeneralPatternConfigManager recManager = GeneralPatternConfigManager.getInstance();
                String guid = bundle.guid;
                boolean isActive = guid != null && guid.equals(recManager.activeConfigId);
                if (isActive) {
                    selectedBundle = bundle;
                }
            }
        }

        // Built as a translucent oval shadow offset 2dp, with a 56dp green button on top.
        if ("personal".equals(category)) {
            FrameLayout addContainer = new FrameLayout(getContext());

            GradientDrawable shadowBg = new GradientDrawable();
            shadowBg.setShape(GradientDrawable.OVAL);
            shadowBg.setColor(0x40000000);
            View shadow = new View(getContext());
            shadow.setBackground(shadowBg);
            FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56));
            shadowParams.setMargins(dpToPx(2), dpToPx(2), 0, 0);
            addContainer.addView(shadow, shadowParams);

            FrameLayout addBtn = new FrameLayout(getContext());
            addBtn.setClickable(true);
            addBtn.setFocusable(true);
            android.graphics.drawable.StateListDrawable sld = new android.graphics.drawable.StateListDrawable();
            GradientDrawable pressed = new GradientDrawable();
            pressed.setShape(GradientDrawable.OVAL);
            pressed.setColor(0xFF66BB6A);
            // The pressed entry must come before the empty catch-all state, since
            // StateListDrawable uses the first matching entry; in reverse order the pressed colour
            // would never show.
            sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
            GradientDrawable normal = new GradientDrawable();
            normal.setShape(GradientDrawable.OVAL);
            normal.setColor(0xFF4CAF50);
            sld.addState(new int[]{}, normal);
            addBtn.setBackground(sld);

            ImageView plusIcon = new ImageView(getContext());
            plusIcon.setImageResource(R.drawable.ic_generic_add);
            plusIcon.setColorFilter(0xFFFFFFFF);
            plusIcon.setScaleType(ImageView.ScaleType.CENTER);
            FrameLayout.LayoutParams plusParams = new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24));
            plusParams.gravity = 17;
            addBtn.addView(plusIcon, plusParams);

            addBtn.setOnClickListener(new ButtonClickListener(this, 6));
            addContainer.addView(addBtn, new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56)));

            // Kept in the field so the next refresh can remove it from contentArea.
            addButton = addContainer;
            FrameLayout.LayoutParams addParams = new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56));
            addParams.gravity = 0x00800055;
            addParams.bottomMargin = dpToPx(16);
            addParams.rightMargin = dpToPx(16);
            contentArea.addView(addButton, addParams);
        }

        // Runs after the loop so it sees the final selectedBundle.
        updateActionButtons();
    }

    /**
     * The green flag sets the initial enabled state, alpha and text colour to the same values
     * setButtonEnabled uses: white at full alpha when enabled, grey at half alpha otherwise.
     */
    public final TextView createActionButton(String text, boolean green, Runnable onClick) {
        TextView btn = new TextView(getContext());
        btn.setText(text);
        btn.setTextColor(green ? 0xFFFFFFFF : 0xFF666666);
        btn.setTextSize(13);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        btn.setGravity(Gravity.CENTER);
        btn.setClickable(true);
        btn.setFocusable(true);

        GradientDrawable defaultBg = new GradientDrawable();
        defaultBg.setColor(0xFF3A3A3A);
        defaultBg.setCornerRadius(dpToPx(4));
        btn.setBackground(defaultBg);

        btn.setEnabled(green);
        btn.setAlpha(green ? 1.0f : 0.5f);
        btn.setOnClickListener(new RunnableClickListener(btn, onClick, 3));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dpToPx(36));
        params.setMargins(0, 0, dpToPx(8), 0);
        btn.setLayoutParams(params);
        return btn;
    }

    public final TextView createBadge(int color, String text) {
        Context context = getContext();
        TextView badge = new TextView(context);
        badge.setText(text);
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(12);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));

        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setColor(color);
        badgeBg.setCornerRadius(dpToPx(6));
        badge.setBackground(badgeBg);
        return badge;
    }

    /**
     * The colour and corner radius are applied to the drawable returned by
     * UiUtils.applyPaddingDrawable, which then becomes the card background; a grey description
     * sits under a bold title.
     */
    public final LinearLayout createOptionCard(String title, String description, View.OnClickListener listener) {
        Context context = getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = UiUtils.applyPaddingDrawable(card, dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        cardBg.setColor(0xFF3A3A3A);
        cardBg.setCornerRadius(dpToPx(6));
        card.setBackground(cardBg);
        card.setOnClickListener(listener);

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setTextSize(14);
        titleText.setTypeface(null, Typeface.BOLD);
        card.addView(titleText);

        TextView descriptionText = new TextView(context);
        descriptionText.setText(description);
        descriptionText.setTextColor(0xFFAAAAAA);
        descriptionText.setTextSize(11);
        descriptionText.setPadding(0, dpToPx(2), 0, 0);
        card.addView(descriptionText);
        return card;
    }

    /**
     * The fourth button is enabled unconditionally; the other three require a selected bundle.
     */
    public final void updateActionButtons() {
        boolean enabled = selectedBundle != null;
        setButtonEnabled(firstActionButton, enabled);
        setButtonEnabled(secondActionButton, enabled);
        setButtonEnabled(thirdActionButton, enabled);
        setButtonEnabled(fourthActionButton, true);
    }

    /**
     * Ignores a null button and applies the same styles createActionButton uses, so both paths
     * look alike.
     */
    public static void setButtonEnabled(TextView btn, boolean enabled) {
        if (btn == null) return;
        btn.setEnabled(enabled);
        btn.setAlpha(enabled ? 1.0f : 0.5f);
        btn.setTextColor(enabled ? 0xFFFFFFFF : 0xFF666666);
    }

    /**
     * Without a userId nothing is fetched and a failure message goes to the controller. Otherwise
     * the result is delivered to PatternResultPresenter.
     */
    public final void applyPreset(Bundle2 bundle, int request) {
        String userId = GeneralPatternConfigManager.getInstance().currentUserId;
        if (userId == null) {
            FloatingService.instance.dispatchToController(String.format(getContext().getString(R.string.mm_bn_detail_bundle_fetch_failed), "No bundle selected"));
            return;
        }
        // bundle is dereferenced only after the userId check, so a null bundle fails here rather
        // than earlier.
        ShareManager.getInstance().fetchShare(3, bundle.guid, userId, request, new PatternResultPresenter(this, 1));
    }

    public final void dismissPopup(View view) {
        // Views that are null or not direct children are ignored, so passing a stale or
        // already-removed popup does nothing; popupOverlay is cleared only when it is the view
        // removed.
        if (view != null && view.getParent() == this) {
            removeView(view);
            if (view == popupOverlay) {
                popupOverlay = null;
            }
        }
    }

    /**
     * In landscape the cutout's safe inset is added on the side where it lies. With density 2 and
     * a left inset of 80px at ROTATION_90, officialList's left padding becomes 20 + 80 = 100px.
     * Every other case resets to plain padding, which also removes inset padding left from an
     * earlier rotation.
     */
    public final void updatePadding() {
        int[] cutout = getDisplayCutoutSafeInsets();
        int padding = dpToPx(10);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_90) {
                officialList.setPadding(padding + cutout[0], padding, padding, padding);
                bundleList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
            } else if (rotation == Surface.ROTATION_270) {
                officialList.setPadding(padding, padding, padding, padding);
                bundleList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15) + cutout[2], dpToPx(15));
            } else {
                officialList.setPadding(padding, padding, padding, padding);
                bundleList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
            }
        } else {
            officialList.setPadding(padding, padding, padding, padding);
            bundleList.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        }
    }

    /**
     * Returns left, top, right and bottom in that order, all zero when the view is not yet
     * attached (no root insets) or the display has no cutout.
     */
    private int[] getDisplayCutoutSafeInsets() {
        int[] result = new int[]{0, 0, 0, 0};
        WindowInsets insets = getRootWindowInsets();
        if (insets == null) return result;

        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) return result;

        result[0] = cutout.getSafeInsetLeft();
        result[1] = cutout.getSafeInsetTop();
        result[2] = cutout.getSafeInsetRight();
        result[3] = cutout.getSafeInsetBottom();
        return result;
    }

    /**
     * The cast truncates toward zero: 15dp at density 2.75 is 41.25, giving 41px.
     */
    public final int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * The overlay is added only when detached, so repeated show calls never add it twice; it is
     * clickable so touches do not reach the list beneath. Hiding removes it only when it sits in
     * contentArea.
     */
    public final void setLoading(boolean show) {
        if (show) {
            if (loadingOverlay == null) {
                loadingOverlay = new FrameLayout(getContext());
                loadingOverlay.setBackgroundColor(0x80000000);
                loadingOverlay.setClickable(true);
                ProgressBar spinner = new ProgressBar(getContext());
                spinner.setIndeterminate(true);
                FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(dpToPx(48), dpToPx(48));
                spinnerParams.gravity = 17;
                loadingOverlay.addView(spinner, spinnerParams);
            }
            if (loadingOverlay.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                contentArea.addView(loadingOverlay, params);
            }
        } else if (loadingOverlay != null && loadingOverlay.getParent() == contentArea) {
            contentArea.removeView(loadingOverlay);
        }
    }

    /**
     * When forceGone is true the label is hidden and the spinner shown; when false the label
     * follows activeConfigId and the spinner is hidden. In the false case the row's tag must be
     * its Bundle2, as set in refreshBundleList, or the cast or guid read fails.
     */
    public static void updateActiveLabel(LinearLayout item, boolean forceGone) {
        if (item == null) return;
        View activeLabel = item.findViewWithTag("activeLabel");
        View spinner = item.findViewWithTag("spinner");

        if (activeLabel != null) {
            boolean active = false;
            if (!forceGone) {
                GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
                String guid = ((Bundle2) item.getTag()).guid;
                active = guid != null && guid.equals(manager.activeConfigId);
            }
            activeLabel.setVisibility(active ? View.VISIBLE : View.GONE);
        }

        if (spinner != null) {
            spinner.setVisibility(forceGone ? View.VISIBLE : View.GONE);
        }
    }

    public final void showPopup(LinearLayout popupContent) {
        dismissPopup(popupOverlay);

        final FrameLayout overlay = new FrameLayout(getContext());
        overlay.setBackgroundColor(0x80000000);

        overlay.setOnClickListener(new ClickDispatcher(this, 11, overlay));

        // A third of the screen width in pixels, e.g. 1080 gives 360px; the height wraps the
        // content.
        int panelWidth = getResources().getDisplayMetrics().widthPixels / 3;
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(panelWidth, -2);
        contentParams.gravity = 17;
        overlay.addView(popupContent, contentParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // Added last, so it draws above the main panel and earlier children.
        addView(overlay, params);
        popupOverlay = overlay;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Posted so the task runs on a later message-loop pass instead of inside the configuration
        // callback.
        Runnable task = new PanelBuilderTask(this, 7);
        post(task);
    }
}

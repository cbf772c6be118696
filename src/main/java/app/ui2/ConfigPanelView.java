/*
 * Builds a full-screen translucent overlay panel that lists SensitivityProfile configs from
 * RCConfigManager in two tabs, split by each config's official flag. The panel is meant to be
 * added through windowManager with windowParams. The constructor assembles a header with a centred
 * title, a hidden row of action buttons and a close button, then a tab column and a detail pane
 * holding the scrollable list, and ends by highlighting the first tab and calling
 * setMode("official"). setMode rebuilds the list, points selectedBundle at the config whose guid
 * matches activeConfigId, and finishes with updateButtons so the enabled states match the new
 * selection. showPopup, setLoadingVisible and the personal-mode avatar button stack extra layers
 * over the panel or the detail pane.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.config.RCConfigManager;
import app.net.ShareManager;
import app.overlay.OnCloseListener;
import app.ui.UiUtils;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class ConfigPanelView extends FrameLayout {
    public static final int DEFAULT_MODE = 0;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams windowParams;
    public final LinearLayout actionRow;
    public final TextView shareButton;
    public final TextView removeButton;
    public final TextView editButton;
    public final TextView applyButton;
    public String tabMode = "official";
    /**
     * Null means nothing is selected. setMode clears it and then sets it to the listed config
     * whose guid equals activeConfigId, and updateButtons enables share, remove and edit only
     * while it is non-null.
     */
    public SensitivityProfile selectedBundle = null;
    public LinearLayout selectedItemLayout = null;
    public TextView selectedView = null;
    public final LinearLayout modeTabsLayout;
    public final TextView titleView;
    public final LinearLayout bundleListLayout;
    public final FrameLayout detailPane;
    public FrameLayout avatarContainer;
    public FrameLayout loadingOverlay;
    public FrameLayout popupLayer;

    public OnConfigChangedListener configChangedListener;

    public ConfigPanelView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY draws above other apps. LAYOUT_IN_SCREEN together with
        // LAYOUT_NO_LIMITS lets the window extend over the system bars. TRANSLUCENT keeps the
        // alpha of the panel's background.
        windowParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        );
        // SHORT_EDGES lets the window draw into the display cutout area. updatePadding later adds
        // the cutout's safe insets back as padding so content is not hidden under it.
        windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // setFitInsetsTypes exists from API 30. Passing 0 stops the window from being shrunk by
        // any system bar insets, so it covers the whole screen.
        if (Build.VERSION.SDK_INT >= 30) {
            windowParams.setFitInsetsTypes(0);
        }
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        // An alpha of 0xF0 makes the black backdrop about 94% opaque behind the panel's content.
        setBackgroundColor(0xF0000000);
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(0xFF1A1A1A);
        FrameLayout header = new FrameLayout(getContext());
        header.setBackgroundColor(0xFF2A2A2A);
        header.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));
        titleView = new TextView(getContext());
        titleView.setText(getContext().getString(R.string.text_2be9414bb811));
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER;
        header.addView(titleView, titleParams);
        actionRow = new LinearLayout(getContext());
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        // The row starts hidden, and setMode, which runs at the end of this constructor, makes it
        // visible.
        actionRow.setVisibility(View.GONE);
        // Each button gets an OverlayUiTask built with this panel and a distinct number as its
        // action. The three non-primary buttons start disabled and dimmed, while apply starts
        // enabled.
        shareButton = createActionButton(getContext().getString(R.string.text_7f3ab331b26b), false, new OverlayUiTask(this, 6));
        actionRow.addView(shareButton);
        removeButton = createActionButton(getContext().getString(R.string.text_48878b267f94), false, new OverlayUiTask(this, 7));
        actionRow.addView(removeButton);
        editButton = createActionButton(getContext().getString(R.string.text_2c859ae18a68), false, new OverlayUiTask(this, 0));
        actionRow.addView(editButton);
        applyButton = createActionButton(getContext().getString(R.string.text_2222ab3eb858), true, new OverlayUiTask(this, 1));
        actionRow.addView(applyButton);
        FrameLayout.LayoutParams actionRowParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        actionRowParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        actionRowParams.leftMargin = dpToPx(5);
        header.addView(actionRow, actionRowParams);
        FrameLayout closeButton = new FrameLayout(getContext());
        closeButton.setClickable(true);
        closeButton.setFocusable(true);
        // Resolves the theme's borderless ripple background. getResourceId returns 0 when the
        // theme lacks the attribute, and the button is then left with no background. The
        // TypedArray must be recycled after reading.
        int[] attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};
        android.content.res.TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        if (resId != 0) {
            closeButton.setBackgroundResource(resId);
        }
        ImageView closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_close);
        closeIcon.setColorFilter(0xFFFFFFFF);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
            dpToPx(30),
            dpToPx(30)
        );
        iconParams.gravity = Gravity.CENTER;
        closeButton.addView(closeIcon, iconParams);
        closeButton.setOnClickListener(new ActionClickListener(this, 0));
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
            dpToPx(48),
            dpToPx(48)
        );
        closeButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        closeButtonParams.rightMargin = dpToPx(5);
        header.addView(closeButton, closeButtonParams);
        mainLayout.addView(header, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        ScrollView leftPane = new ScrollView(getContext());
        leftPane.setBackgroundColor(0xFF252525);
        modeTabsLayout = new LinearLayout(getContext());
        modeTabsLayout.setOrientation(LinearLayout.VERTICAL);
        leftPane.addView(modeTabsLayout);
        // With a width of 0, the 0.25 and 0.75 weights split whatever width the fixed 2dp divider
        // leaves. For example, 1000px at density 2 leaves 996px, which splits into 249px and
        // 747px.
        LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            0.25f
        );
        contentLayout.addView(leftPane, tabsParams);
        View divider = new View(getContext());
        divider.setBackgroundColor(0xFF3A3A3A);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            dpToPx(2),
            LinearLayout.LayoutParams.MATCH_PARENT
        );
        contentLayout.addView(divider, dividerParams);
        detailPane = new FrameLayout(getContext());
        detailPane.setBackgroundColor(0xFF1A1A1A);
        ScrollView rightScroll = new ScrollView(getContext());
        rightScroll.setBackgroundColor(0x00000000);
        bundleListLayout = new LinearLayout(getContext());
        bundleListLayout.setOrientation(LinearLayout.VERTICAL);
        bundleListLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        rightScroll.addView(bundleListLayout);
        detailPane.addView(rightScroll, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            0.75f
        );
        contentLayout.addView(detailPane, detailParams);
        // At this point the view is not attached, so getRootWindowInsets returns null and all safe
        // insets are 0. The padding here is therefore the plain 10dp and 15dp until updatePadding
        // runs again.
        updatePadding();
        // A height of 0 with weight 1 makes the content area fill whatever height remains below
        // the header.
        mainLayout.addView(contentLayout, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1.0f
        ));
        addView(mainLayout, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        setOnTouchListener(new ConsumeTouchListener(0));
        modeTabsLayout.removeAllViews();
        TextView officialTab = createMenuItem(getContext().getString(R.string.text_55b6fce8e3d7));
        officialTab.setOnClickListener(new ProfileClickListener2(this, officialTab, 0));
        modeTabsLayout.addView(officialTab);
        TextView personalTab = createMenuItem(getContext().getString(R.string.text_181f0889a062));
        personalTab.setOnClickListener(new ProfileClickListener2(this, personalTab, 1));
        modeTabsLayout.addView(personalTab);
        // The official tab is highlighted before the list is built. selectedView must hold the
        // current tab so the next selectView call can restore its ripple background.
        selectView(officialTab);
        setMode("official");
    }

    /**
     * Returns the cutout safe insets in pixels as {left, top, right, bottom}. All four are 0 while
     * the view is detached or the display has no cutout. updatePadding reads only the left and
     * right values.
     */
    private int[] getDisplayCutoutSafeInsets() {
        int[] res = new int[]{0, 0, 0, 0};
        android.view.WindowInsets wi = getRootWindowInsets();
        if (wi == null) return res;
        android.view.DisplayCutout cutout = wi.getDisplayCutout();
        if (cutout == null) return res;
        res[0] = cutout.getSafeInsetLeft();
        res[1] = cutout.getSafeInsetTop();
        res[2] = cutout.getSafeInsetRight();
        res[3] = cutout.getSafeInsetBottom();
        return res;
    }

    @android.annotation.SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    private int getStatusBarHeight() {
        // Looks up the platform dimension by name and yields 0 when the resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setOnCloseListener(OnCloseListener listener) {
    }

    public void setOnConfigChangedListener(OnConfigChangedListener listener) {
        this.configChangedListener = listener;
    }

    /**
     * The ripple background set here is what selectView restores on a tab when another tab becomes
     * selected.
     */
    public final TextView createMenuItem(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(0xFFFFFFFF);
        item.setTextSize(14);
        item.setPadding(dpToPx(15), dpToPx(12), dpToPx(15), dpToPx(12));
        item.setClickable(true);
        item.setFocusable(true);
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        android.content.res.TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        if (resId != 0) {
            item.setBackgroundResource(resId);
        }
        item.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        return item;
    }

    /**
     * isPrimary sets the same enabled state, alpha and text colour that setButtonState would set.
     * The action runs through a RunnableClickListener bound to the button. Each button has a fixed
     * 36dp height and an 8dp right margin that spaces it from the next one.
     */
    public final TextView createActionButton(String text, boolean isPrimary, Runnable action) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(isPrimary ? 0xFFFFFFFF : 0xFF666666);
        button.setTextSize(13);
        button.setTypeface(null, android.graphics.Typeface.BOLD);
        button.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setFocusable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF3A3A3A);
        bg.setCornerRadius(dpToPx(4));
        button.setBackground(bg);
        button.setEnabled(isPrimary);
        button.setAlpha(isPrimary ? 1.0f : 0.5f);
        button.setOnClickListener(new RunnableClickListener(button, action, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            dpToPx(36)
        );
        params.setMargins(0, 0, dpToPx(8), 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * A null button is ignored. Enabled gives full alpha and white text, and disabled gives half
     * alpha and grey text.
     */
    public static void setButtonState(TextView button, boolean enabled) {
        if (button == null) return;
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.5f);
        button.setTextColor(enabled ? 0xFFFFFFFF : 0xFF666666);
    }

    /**
     * Only share, remove and edit depend on the selection, while apply is always enabled. For
     * example, the official tab with no active config leaves selectedBundle null, so those three
     * are disabled and also hidden by setMode.
     */
    public final void updateButtons() {
        boolean isPersonalMode = selectedBundle != null;
        setButtonState(shareButton, isPersonalMode);
        setButtonState(removeButton, isPersonalMode);
        setButtonState(editButton, isPersonalMode);
        setButtonState(applyButton, true);
    }

    /**
     * Messages go through the static FloatingService instance. When that instance is null the
     * message is dropped without notice.
     */
    public static void showToast(String msg) {
        FloatingService service = FloatingService.instance;
        if (service != null) {
            service.dispatchToController(msg);
        }
    }

    // While loading, only the spinner shows; otherwise the label shows if the item's config is the active one.
    public static void updateItemState(LinearLayout item, boolean isSpinning) {
        // The item's tag must be a SensitivityProfile, as setMode sets it, or the cast below throws. The
        // label and spinner are found through the tag strings set in setMode.
        if (item == null) return;
        View label = item.findViewWithTag("activeLabel");
        View spinner = item.findViewWithTag("spinner");
        if (label != null) {
            boolean isActive = false;
            if (!isSpinning) {
                RCConfigManager manager = RCConfigManager.getInstance();
                String guid = ((SensitivityProfile) item.getTag()).guid;
                // A null guid never counts as active. While the spinner shows, isActive stays
                // false, so the label is hidden even for the active config.
                isActive = guid != null && guid.equals(manager.activeConfigId);
            }
            label.setVisibility(isActive ? View.VISIBLE : View.GONE);
        }
        if (spinner != null) {
            spinner.setVisibility(isSpinning ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires a userId in RCConfigManager. Without one it only shows the formatted
     * error toast and never calls fetchShare.
     */
    public final void applyBundle(SensitivityProfile bundle, int share) {
        String bundleId = RCConfigManager.getInstance().userId;
        if (bundleId == null) {
            showToast(String.format(getContext().getString(R.string.text_eaf2be5f544b), "No bundle selected"));
            return;
        }
        // bundle must be non-null, because its guid is read here. The request passes 3, the
        // bundle's guid, the userId read above, share, and a ResultViewCallback bound to this
        // panel.
        ShareManager.getInstance().fetchShare(3, bundle.guid, bundleId, share, new ResultViewCallback(this, 2));
    }

    /**
     * view must be non-null. The previously selected view first gets a transparent background and
     * then the theme ripple. If the theme lacks the ripple attribute, it stays transparent.
     */
    public final void selectView(TextView view) {
        if (selectedView != null) {
            selectedView.setBackgroundColor(0x00000000);
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            android.content.res.TypedArray ta = getContext().obtainStyledAttributes(attrs);
            int resId = ta.getResourceId(0, 0);
            ta.recycle();
            if (resId != 0) {
                selectedView.setBackgroundResource(resId);
            }
        }
        selectedView = view;
        view.setBackgroundColor(0xFF3A3A3A);
    }

    /**
     * Builds a bold white label on a filled, rounded background of the given colour, padded so it
     * reads as a pill.
     */
    public final TextView createBadgeView(int color, String label) {
        Context ctx = getContext();
        TextView badge = new TextView(ctx);
        badge.setText(label);
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(12);
        badge.setTypeface(null, android.graphics.Typeface.BOLD);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dpToPx(6));
        badge.setBackground(bg);
        return badge;
    }

    /**
     * The drawable returned by UiUtils.applyPaddingDrawable is coloured, rounded and set as the
     * card background. The click handler is attached to the whole card, so taps on the title or
     * the description also trigger it.
     */
    public final LinearLayout createCardView(String title, String description, View.OnClickListener onClick) {
        Context ctx = getContext();
        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable bg = UiUtils.applyPaddingDrawable(card, dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        bg.setColor(0xFF3A3A3A);
        bg.setCornerRadius(dpToPx(6));
        card.setBackground(bg);
        card.setOnClickListener(onClick);
        TextView titleView = new TextView(ctx);
        titleView.setText(title);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(14);
        titleView.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(titleView);
        TextView descView = new TextView(ctx);
        descView.setText(description);
        descView.setTextColor(0xFFAAAAAA);
        descView.setTextSize(11);
        descView.setPadding(0, dpToPx(2), 0, 0);
        card.addView(descView);
        return card;
    }

    /**
     * Any mode other than "official" lists the non-official configs, and only "personal" shows
     * share, remove, edit and the avatar button. For example, "foo" lists non-official configs
     * with only apply visible and no avatar.
     */
    public final void setMode(String mode) {
        selectedBundle = null;
        bundleListLayout.removeAllViews();
        // The old avatar is removed only if it still sits in detailPane. This stops repeated
        // switches to personal mode from stacking duplicate buttons.
        if (avatarContainer != null && avatarContainer.getParent() == detailPane) {
            detailPane.removeView(avatarContainer);
            avatarContainer = null;
        }
        boolean showPersonalMode = mode.equals("personal");
        actionRow.setVisibility(View.VISIBLE);
        shareButton.setVisibility(showPersonalMode ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(showPersonalMode ? View.VISIBLE : View.GONE);
        editButton.setVisibility(showPersonalMode ? View.VISIBLE : View.GONE);
        ArrayList<SensitivityProfile> filteredBundles = new ArrayList<>();
        if (mode.equals("official")) {
            // The raw cast is unchecked. Every element of configs must be a SensitivityProfile, or
            // the loop throws ClassCastException.
            for (SensitivityProfile config : (ArrayList<SensitivityProfile>) RCConfigManager.getInstance().configs) {
                if (config.official) {
                    filteredBundles.add(config);
                }
            }
        } else {
            for (SensitivityProfile config : (ArrayList<SensitivityProfile>) RCConfigManager.getInstance().configs) {
                if (!config.official) {
                    filteredBundles.add(config);
                }
            }
        }
        // With no matching configs, placeholder text is shown instead of items and selectedBundle
        // stays null.
        if (filteredBundles.isEmpty()) {
            TextView emptyText = new TextView(getContext());
            emptyText.setText(getContext().getString(R.string.text_9d860330362b));
            emptyText.setTextColor(0xFF888888);
            emptyText.setTextSize(14);
            emptyText.setPadding(dpToPx(10), dpToPx(20), dpToPx(10), dpToPx(20));
            bundleListLayout.addView(emptyText);
        } else {
            for (SensitivityProfile bundle : filteredBundles) {
                LinearLayout bundleItem = new LinearLayout(getContext());
                bundleItem.setOrientation(LinearLayout.HORIZONTAL);
                bundleItem.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
                bundleItem.setClickable(true);
                bundleItem.setFocusable(true);
                bundleItem.setGravity(Gravity.CENTER_VERTICAL);
                // updateItemState and the click handler read the SensitivityProfile back from this tag.
                bundleItem.setTag(bundle);
                RCConfigManager manager = RCConfigManager.getInstance();
                // The active config's item gets a green-tinted background, 0xFF2A4A2A instead of
                // 0xFF2A2A2A, and its label starts visible.
                boolean isActive = bundle.guid != null && bundle.guid.equals(manager.activeConfigId);
                GradientDrawable itemBg = new GradientDrawable();
                itemBg.setColor(isActive ? 0xFF2A4A2A : 0xFF2A2A2A);
                itemBg.setCornerRadius(dpToPx(8));
                bundleItem.setBackground(itemBg);
                TextView nameText = new TextView(getContext());
                nameText.setText(bundle.name);
                nameText.setTextColor(0xFFFFFFFF);
                nameText.setTextSize(15);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
                );
                bundleItem.addView(nameText, nameParams);
                TextView statusText = new TextView(getContext());
                statusText.setText(getContext().getString(R.string.text_c54345f5f3a0));
                statusText.setTextColor(0xFF4CAF50);
                statusText.setTextSize(12);
                statusText.setPadding(dpToPx(8), 0, 0, 0);
                statusText.setVisibility(isActive ? View.VISIBLE : View.GONE);
                // updateItemState finds the label and the spinner through these tag strings.
                statusText.setTag("activeLabel");
                bundleItem.addView(statusText);
                ProgressBar progressSpinner = new ProgressBar(
                    getContext(),
                    null,
                    android.R.attr.progressBarStyleSmall
                );
                progressSpinner.setIndeterminate(true);
                progressSpinner.setVisibility(View.GONE);
                progressSpinner.setTag("spinner");
                LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                    dpToPx(20),
                    dpToPx(20)
                );
                spinnerParams.setMargins(dpToPx(8), 0, 0, 0);
                bundleItem.addView(progressSpinner, spinnerParams);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                itemParams.setMargins(0, 0, 0, dpToPx(8));
                bundleItem.setLayoutParams(itemParams);
                bundleItem.setOnClickListener(new ClickActionHandler(this, bundle, bundleItem, 0));
                bundleListLayout.addView(bundleItem);
                String guid = bundle.guid;
                // If several listed configs share the active guid, the last one in list order
                // becomes selectedBundle.
                if (guid != null && guid.equals(RCConfigManager.getInstance().activeConfigId)) {
                    selectedBundle = bundle;
                }
            }
        }
        // The avatar is a 56dp oval button laid over a translucent 56dp oval shadow. The shadow is
        // shifted 2dp right and down by its margins.
        if (mode.equals("personal")) {
            FrameLayout avatarBackgroundLayout = new FrameLayout(getContext());
            GradientDrawable shadowDrawable = new GradientDrawable();
            shadowDrawable.setShape(GradientDrawable.OVAL);
            shadowDrawable.setColor(0x40000000);
            View shadowView = new View(getContext());
            shadowView.setBackground(shadowDrawable);
            FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56));
            shadowParams.setMargins(dpToPx(2), dpToPx(2), 0, 0);
            avatarBackgroundLayout.addView(shadowView, shadowParams);
            FrameLayout avatarButton = new FrameLayout(getContext());
            avatarButton.setClickable(true);
            avatarButton.setFocusable(true);
            android.graphics.drawable.StateListDrawable bgSelector = new android.graphics.drawable.StateListDrawable();
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setShape(GradientDrawable.OVAL);
            pressedDrawable.setColor(0xFF66BB6A);
            // StateListDrawable uses the first state set that matches. The pressed state must
            // therefore be added before the empty catch-all set.
            bgSelector.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            GradientDrawable defaultDrawable = new GradientDrawable();
            defaultDrawable.setShape(GradientDrawable.OVAL);
            defaultDrawable.setColor(0xFF4CAF50);
            bgSelector.addState(new int[]{}, defaultDrawable);
            avatarButton.setBackground(bgSelector);
            ImageView avatarImage = new ImageView(getContext());
            avatarImage.setImageResource(R.drawable.ic_user_person);
            avatarImage.setColorFilter(0xFFFFFFFF);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER);
            FrameLayout.LayoutParams avatarImageParams = new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24));
            avatarImageParams.gravity = Gravity.CENTER;
            avatarButton.addView(avatarImage, avatarImageParams);
            avatarButton.setOnClickListener(new ActionClickListener(this, 6));
            FrameLayout.LayoutParams avatarButtonParams = new FrameLayout.LayoutParams(dpToPx(56), dpToPx(56));
            avatarBackgroundLayout.addView(avatarButton, avatarButtonParams);
            avatarContainer = avatarBackgroundLayout;
            FrameLayout.LayoutParams avatarContainerParams = new FrameLayout.LayoutParams(
                dpToPx(56),
                dpToPx(56)
            );
            // Pinned to the bottom-right corner of the detail pane with 16dp insets, so it floats
            // above the scrolling list.
            avatarContainerParams.gravity = Gravity.BOTTOM | Gravity.END;
            avatarContainerParams.bottomMargin = dpToPx(16);
            avatarContainerParams.rightMargin = dpToPx(16);
            detailPane.addView(avatarContainer, avatarContainerParams);
        }
        // Runs after selectedBundle is settled, so the button states reflect the new list.
        updateButtons();
    }

    /**
     * Converts dp to pixels using the display density, rounded to the nearest pixel. For example,
     * 15dp at density 2.75 is 41.25, which becomes 41px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            getResources().getDisplayMetrics()
        ));
    }

    /**
     * Only direct children of this panel are removed. popupLayer is cleared when it was the view
     * removed, so a later showPopup starts fresh.
     */
    public final void removePopup(View popup) {
        if (popup != null && popup.getParent() == this) {
            removeView(popup);
            if (popup == popupLayer) {
                popupLayer = null;
            }
        }
    }

    /**
     * At most one popup is shown at a time, because any previous layer is removed first. The
     * backdrop is a full-size, 50% black layer holding the menu centred at one third of the screen
     * width. For example, a 1080px wide screen gives a 360px menu.
     */
    public final void showPopup(LinearLayout popupMenu) {
        removePopup(popupLayer);
        FrameLayout backdrop = new FrameLayout(getContext());
        backdrop.setBackgroundColor(0x80000000);
        backdrop.setOnClickListener(new ClickDispatcher(this, 0, backdrop));
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupParams.gravity = Gravity.CENTER;
        backdrop.addView(popupMenu, popupParams);
        addView(backdrop, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        popupLayer = backdrop;
    }

    /**
     * The overlay is created once and reused. The parent check prevents adding it twice, which
     * would throw because the view already has a parent. Being clickable, it takes taps so the
     * pane below cannot be used while loading. Hiding removes it only while it sits in detailPane.
     */
    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            if (loadingOverlay == null) {
                loadingOverlay = new FrameLayout(getContext());
                loadingOverlay.setBackgroundColor(0x80000000);
                loadingOverlay.setClickable(true);
                ProgressBar spinner = new ProgressBar(getContext());
                spinner.setIndeterminate(true);
                FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
                    dpToPx(48),
                    dpToPx(48)
                );
                spinnerParams.gravity = Gravity.CENTER;
                loadingOverlay.addView(spinner, spinnerParams);
            }
            if (loadingOverlay.getParent() == null) {
                detailPane.addView(loadingOverlay, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ));
            }
        } else if (loadingOverlay != null && loadingOverlay.getParent() == detailPane) {
            detailPane.removeView(loadingOverlay);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The OverlayUiTask is posted to the view's message queue, so it runs after this
        // configuration change has been handled.
        post(new OverlayUiTask(this, 5));
    }

    // Keeps the content clear of the display cutout on the side it sits on in landscape.
    public final void updatePadding() {
        int[] safe = getDisplayCutoutSafeInsets();
        int tabsPadding = dpToPx(10);
        // In landscape at ROTATION_90 the tab column gets the left safe inset added to its
        // padding, and at ROTATION_270 the list gets the right safe inset. For example, a left
        // inset of 80px with 10dp equal to 20px gives 100px of left padding.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_90) {
                modeTabsLayout.setPadding(tabsPadding + safe[0], tabsPadding, tabsPadding, tabsPadding);
                bundleListLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
            } else if (rotation == Surface.ROTATION_270) {
                modeTabsLayout.setPadding(tabsPadding, tabsPadding, tabsPadding, tabsPadding);
                bundleListLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15) + safe[2], dpToPx(15));
            } else {
                modeTabsLayout.setPadding(tabsPadding, tabsPadding, tabsPadding, tabsPadding);
                bundleListLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
            }
        } else {
            modeTabsLayout.setPadding(tabsPadding, tabsPadding, tabsPadding, tabsPadding);
            bundleListLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        }
    }
}

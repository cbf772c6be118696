/*
 * Settings panel for one of three recoil actions; the constructor that runs fixes which one. Each
 * panel shows a hint, a row with the bound key and a pick button, and a bar of selectable mode
 * options. While StatusUpdateTask has registered the view with EventDispatcher, accept catches the
 * next key press or scroll and posts a task carrying that code. StatusUpdateTask later unregisters
 * the view and restores the labels. The three kinds share the same fields, but each kind uses its
 * own refresh, highlight, divider and dp helper methods.
 */
package app.recoil;

import android.content.Context;
import app.bridge.EventDispatcher;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.action.BaseAction;
import app.core.LayoutBehavior;
import app.recoil2.DeferredValueUpdate;
import app.recoil2.HorizontalRecoilSetting;
import app.recoil2.ScopeZoomSetting;
import app.recoil2.ZoomValueRunnable;
import app.settings2.ChoiceClickListener;
import app.settings2.ViewClickListener;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import input.keys.KeyEventFilter;

import moe.heroman.eventtest.R;

public final class RecoilOptionView extends LinearLayout implements KeyEventFilter {

    /**
     * 0 is GeneralRecoilToggleItem, 1 is HorizontalRecoilSetting and 2 is ScopeZoomSetting. accept
     * and onDetachedFromWindow switch on it.
     */
    public final int kind;
    public final BaseAction settings;
    public final DispatchHolder listener;

    public final TextView valueLabel;
    public final Button actionButton;
    /**
     * Holds two entries for kinds 0 and 1 and three for kind 2. Highlighting walks the whole
     * array.
     */
    public final TextView[] options;
    /**
     * Index of the highlighted option, taken from the action's stored mode. A value outside the
     * options array leaves every option unhighlighted.
     */
    public int selected;
    /**
     * True only while this view is registered with EventDispatcher and waiting for input. accept
     * ignores every event while it is false, and detaching unregisters only when it is set.
     */
    public boolean registered = false;

    public RecoilOptionView(Context ctx, GeneralRecoilToggleItem settings, DispatchHolder listener){
        super(ctx);
        this.kind = 0;
        this.settings = settings;
        this.listener = listener;
        // Must be set before highlightOptions runs at the end of the constructor, because that
        // method compares each index with it.
        this.selected = settings.recoilMode;

        setOrientation(VERTICAL);
        // Every size goes through dpToPx, so the layout scales with screen density.
        setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));

        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title, R.string.recoil_toggle_hint, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dpToPx(15));
        addView(title);
        addDividerDp();

        LinearLayout bindRow = new LinearLayout(getContext());
        bindRow .setOrientation(HORIZONTAL);
        bindRow .setGravity(Gravity.CENTER_VERTICAL);
        bindRow .setPadding(0, dpToPx(10), 0, dpToPx(10));

        TextView bindLabel = new TextView(getContext());
        // The label is the localized "bound" string with a colon added in code.
        bindLabel.setText(getContext() .getString(R.string.recoil_bound) + ":");
        bindLabel.setTextColor(Color.WHITE);
        bindLabel.setTextSize(14);
        UiUtils.setLayoutParams(0, -2, 1, bindLabel);
        bindRow.addView(bindLabel);

        valueLabel = new TextView(getContext());
        valueLabel.setTextColor(Color.CYAN);
        valueLabel.setTextSize(14);
        valueLabel.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        // Called after valueLabel is created, because the refresh writes into that field.
        refreshGeneralValue();
        bindRow.addView(valueLabel);

        actionButton = new Button(getContext());
        actionButton.setText(getContext() .getString(R.string.keyboard_pick));
        // Each kind passes its own number to ViewClickListener, and the pick button is the only
        // place this number is used.
        actionButton.setOnClickListener(new ViewClickListener(20, this));
        bindRow.addView(actionButton);
        addView(bindRow);
        addDividerDp();

        LinearLayout modeSection = new LinearLayout(getContext());
        modeSection.setOrientation(VERTICAL);
        modeSection.setPadding(0, dpToPx(10), 0, dpToPx(10));

        TextView modeLabel = new TextView(getContext());
        modeLabel.setText(getContext().getString(R.string.recoil_mode)+":");
        modeLabel.setTextColor(Color.WHITE);
        modeLabel.setTextSize(14);
        modeLabel.setPadding(0, 0, 0, dpToPx(8));
        modeSection.addView(modeLabel);

        // The order sets the stored value: index 0 is hold and index 1 is toggle, which must match
        // the values stored in recoilMode.
        String[] modeNames = {getContext() .getString(R.string.tap_hold), getContext() .getString(R.string.tap_toggle)};
        // One CallbackHolder is shared by every option in the row, and each option's listener is
        // given its own index.
        CallbackHolder modeHandler = new CallbackHolder(16, this);
        LinearLayout modeRow = new LinearLayout(getContext());
        modeRow.setOrientation(HORIZONTAL);
        modeRow.setGravity(Gravity.CENTER);
        GradientDrawable barBg = new GradientDrawable();
        barBg.setCornerRadius(dpToPx(6));
        barBg.setColor(Color.argb(30, 255, 255, 255));
        modeRow.setBackground(barBg);
        modeRow.setPadding(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));

        options = new TextView[2];
        for (int i = 0; i < 2; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(modeNames[i]);
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
            // Width 0 with weight 1 gives each option an equal share of the row. -2 is
            // WRAP_CONTENT for the height.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -2, 1f);
            // Puts a 2 dp gap between neighbouring options and none before the first one.
            if (i > 0) p.leftMargin = dpToPx(2);
            tv.setLayoutParams(p);
            tv.setOnClickListener(new ChoiceClickListener(this, i, modeHandler, 3));
            options[i] = tv;
            modeRow.addView(tv);
        }
        // Runs only after the loop has filled every slot in options, since it reads each entry.
        highlightOptions();
        modeSection.addView(modeRow);
        addView(modeSection);
    }

    /**
     * Same layout as the general panel, built for HorizontalRecoilSetting, with trigger-mode
     * labels and the Px-suffixed helpers.
     */
    public RecoilOptionView(Context ctx, HorizontalRecoilSetting settings, DispatchHolder listener){
        super(ctx);
        this.kind = 1;
        this.settings = settings;
        this.listener = listener;
        // The starting highlight comes from the setting's horizontalRecoil value.
        this.selected = settings.horizontalRecoil;

        setOrientation(VERTICAL);
        setPadding(dpToPxPx(20), dpToPxPx(20), dpToPxPx(20), dpToPxPx(20));

        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title, R.string.horizontal_recoil_toggle_hint, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dpToPxPx(15));
        addView(title);
        addDividerPx();

        LinearLayout bindRow = new LinearLayout(getContext());
        bindRow .setOrientation(HORIZONTAL);
        bindRow .setGravity(Gravity.CENTER_VERTICAL);
        bindRow .setPadding(0, dpToPxPx(10), 0, dpToPxPx(10));

        TextView bindLabel = new TextView(getContext());
        bindLabel.setText(getContext() .getString(R.string.recoil_bound)+":");
        bindLabel.setTextColor(Color.WHITE);
        bindLabel.setTextSize(14);
        UiUtils.setLayoutParams(0, -2, 1, bindLabel);
        bindRow.addView(bindLabel);

        valueLabel = new TextView(getContext());
        valueLabel.setTextColor(Color.CYAN);
        valueLabel.setTextSize(14);
        valueLabel.setPadding(dpToPxPx(10), 0, dpToPxPx(10), 0);
        refreshRecoilValue();
        bindRow.addView(valueLabel);

        actionButton = new Button(getContext());
        actionButton.setText(getContext() .getString(R.string.keyboard_pick));
        actionButton.setOnClickListener(new ViewClickListener(21, this));
        bindRow.addView(actionButton);
        addView(bindRow);
        addDividerPx();

        LinearLayout modeSection = new LinearLayout(getContext());
        modeSection.setOrientation(VERTICAL);
        modeSection.setPadding(0, dpToPxPx(10), 0, dpToPxPx(10));

        TextView modeLabel = new TextView(getContext());
        modeLabel.setText(getContext().getString(R.string.trigger_mode)+":");
        modeLabel.setTextColor(Color.WHITE);
        modeLabel.setTextSize(14);
        modeLabel.setPadding(0, 0, 0, dpToPxPx(8));
        modeSection.addView(modeLabel);

        String[] modeNames = {getContext() .getString(R.string.trigger_hold), getContext() .getString(R.string.trigger_toggle)};
        CallbackHolder modeHandler = new CallbackHolder(18, this);
        LinearLayout modeRow = new LinearLayout(getContext());
        modeRow.setOrientation(HORIZONTAL);
        modeRow.setGravity(Gravity.CENTER);
        GradientDrawable barBg = new GradientDrawable();
        barBg.setCornerRadius(dpToPxPx(6));
        barBg.setColor(Color.argb(30, 255, 255, 255));
        modeRow.setBackground(barBg);
        modeRow.setPadding(dpToPxPx(2), dpToPxPx(2), dpToPxPx(2), dpToPxPx(2));

        options = new TextView[2];
        for (int i = 0; i < 2; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(modeNames[i]);
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dpToPxPx(12), dpToPxPx(8), dpToPxPx(12), dpToPxPx(8));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -2, 1f);
            if (i > 0) p.leftMargin = dpToPxPx(2);
            tv.setLayoutParams(p);
            tv.setOnClickListener(new ChoiceClickListener(this, i, modeHandler, 4));
            options[i] = tv;
            modeRow.addView(tv);
        }
        highlightOptionsPx();
        modeSection.addView(modeRow);
        addView(modeSection);
    }

    /**
     * Same layout built for ScopeZoomSetting, but with three options, so selected can be 0, 1 or
     * 2.
     */
    public RecoilOptionView(Context ctx, ScopeZoomSetting settings, DispatchHolder listener){
        super(ctx);
        this.kind = 2;
        this.settings = settings;
        this.listener = listener;
        this.selected = settings.zoomLevel;

        setOrientation(VERTICAL);
        setPadding(dpToPxSp(20), dpToPxSp(20), dpToPxSp(20), dpToPxSp(20));

        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title, R.string.recoil_scope_zoom_tx, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dpToPxSp(15));
        addView(title);
        addDividerSp();

        LinearLayout bindRow = new LinearLayout(getContext());
        bindRow .setOrientation(HORIZONTAL);
        bindRow .setGravity(Gravity.CENTER_VERTICAL);
        bindRow .setPadding(0, dpToPxSp(10), 0, dpToPxSp(10));

        TextView bindLabel = new TextView(getContext());
        bindLabel.setText(getContext() .getString(R.string.recoil_bound)+":");
        bindLabel.setTextColor(Color.WHITE);
        bindLabel.setTextSize(14);
        UiUtils.setLayoutParams(0, -2, 1, bindLabel);
        bindRow.addView(bindLabel);

        valueLabel = new TextView(getContext());
        valueLabel.setTextColor(Color.CYAN);
        valueLabel.setTextSize(14);
        valueLabel.setPadding(dpToPxSp(10), 0, dpToPxSp(10), 0);
        refreshModeValue();
        bindRow.addView(valueLabel);

        actionButton = new Button(getContext());
        actionButton.setText(getContext() .getString(R.string.keyboard_pick));
        actionButton.setOnClickListener(new ViewClickListener(23, this));
        bindRow.addView(actionButton);
        addView(bindRow);
        addDividerSp();

        LinearLayout modeSection = new LinearLayout(getContext());
        modeSection.setOrientation(VERTICAL);
        modeSection.setPadding(0,dpToPxSp(10), 0, dpToPxSp(10));

        TextView modeLabel = new TextView(getContext());
        modeLabel.setText(getContext().getString(R.string.recoil_map_view)+":");
        modeLabel.setTextColor(Color.WHITE);
        modeLabel.setTextSize(14);
        modeLabel.setPadding(0, 0, 0, dpToPxSp(8));
        modeSection.addView(modeLabel);

        // Index 0 is disabled, 1 is on aim and 2 is on fire; zoomLevel is read with this order.
        String[] modeNames = {getContext() .getString(R.string.recoil_map_view_disabled), getContext() .getString(R.string.recoil_map_view_onaim), getContext() .getString(R.string.recoil_map_view_onfire)};
        CallbackHolder modeHandler = new CallbackHolder(20, this);
        LinearLayout modeRow = new LinearLayout(getContext());
        modeRow.setOrientation(HORIZONTAL);
        modeRow.setGravity(Gravity.CENTER);
        GradientDrawable barBg = new GradientDrawable();
        barBg.setCornerRadius(dpToPxSp(6));
        barBg.setColor(Color.argb(30, 255, 255, 255));
        modeRow.setBackground(barBg);
        modeRow.setPadding(dpToPxSp(2), dpToPxSp(2), dpToPxSp(2), dpToPxSp(2));

        // Three slots here, against two in the other constructors; the loop bound must match
        // modeNames.
        options = new TextView[3];
        for (int i = 0; i < 3; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(modeNames[i]);
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dpToPxSp(12), dpToPxSp(8), dpToPxSp(12), dpToPxSp(8));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -2, 1f);
            if (i > 0) p.leftMargin = dpToPxSp(2);
            tv.setLayoutParams(p);
            tv.setOnClickListener(new ChoiceClickListener(this, i, modeHandler, 5));
            options[i] = tv;
            modeRow.addView(tv);
        }
        highlightOptionsDp();
        modeSection.addView(modeRow);
        addView(modeSection);
    }

    /**
     * Shows the bound key's label when layer is positive; layer 0 or a negative value shows the
     * "none" string. It casts settings to the general item, so calling it on a kind 1 or 2 view
     * throws ClassCastException.
     */
    public void refreshGeneralValue(){
        BaseAction item = (GeneralRecoilToggleItem) settings;
        if (item.layer > 0) {
            String name = LayoutBehavior.keyLabel(getContext(), item .layer);
            valueLabel.setText(name);
        } else {
            valueLabel.setText(getContext().getString(R.string.gesture_none));
        }
    }

    /**
     * Version for kind 1 with the same positive-layer rule; it is only valid when settings is a
     * HorizontalRecoilSetting.
     */
    public void refreshRecoilValue(){
        BaseAction item = (HorizontalRecoilSetting) settings;
        if (item.layer > 0) {
            String name = LayoutBehavior.keyLabel(getContext(), item .layer);
            valueLabel.setText(name);
        } else {
            valueLabel.setText(getContext().getString(R.string.gesture_none));
        }
    }

    /**
     * Version for kind 2 with the same positive-layer rule; it is only valid when settings is a
     * ScopeZoomSetting.
     */
    public void refreshModeValue(){
        BaseAction item = (ScopeZoomSetting) settings;
        if (item.layer > 0) {
            String name = LayoutBehavior.keyLabel(getContext(), item .layer);
            valueLabel.setText(name);
        } else {
            valueLabel.setText(getContext().getString(R.string.gesture_none));
        }
    }

    /**
     * The selected option gets a new rounded grey background and white text, and the other options
     * lose their background and get dimmed text. Call it again whenever selected changes.
     */
    public void highlightOptions() {
        for (int i = 0; i < options.length; i++) {
            TextView tv = options[i];
            if (i == selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dpToPx(4));
                bg.setColor(Color.argb(220, 100, 100, 100));
                tv.setBackground(bg);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackground(null);
                tv.setTextColor(Color.argb(180, 255, 255, 255));
            }
        }
    }

    public void highlightOptionsPx() {
        for (int i = 0; i < options.length; i++) {
            TextView tv = options[i];
            if (i == selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dpToPxPx(4));
                bg.setColor(Color.argb(220, 100, 100, 100));
                tv.setBackground(bg);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackground(null);
                tv.setTextColor(Color.argb(180, 255, 255, 255));
            }
        }
    }

    public void highlightOptionsDp() {
        for (int i = 0; i < options.length; i++) {
            TextView tv = options[i];
            if (i == selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dpToPxSp(4));
                bg.setColor(Color.argb(220, 100, 100, 100));
                tv.setBackground(bg);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackground(null);
                tv.setTextColor(Color.argb(180, 255, 255, 255));
            }
        }
    }

    @Override
    public final boolean accept(Event event) {
        switch(kind) {
            case 0 -> {
                if (!registered) return false;

                if ( event.type == 2) {
                    PressEvent press = (PressEvent) event;
                    // An inactive press (active false) falls through and is not consumed.
                    if (press.active) {
                        int l = press .offset;
                        post(new ValueCommitTask(this,l,0));
                        return true;
                    }
                }
                if (event.type == 4) {
                    int scroll = ((ScrollEvent) event).value;
                    if (scroll != 0) {
                        // Only the sign of the scroll matters, so scroll values 1 and 10 both give
                        // 512.
                        int layer = scroll > 0 ? 512 : 513;
                        post(new ValueCommitTask(this,layer,1));
                        return true;
                    }
                }
                return false;
            }
            case 1 -> {
                if(!registered)return false;
                if(event.type == 2){
                    PressEvent update = (PressEvent) event;
                    if(update.active){
                        int l = update.offset;
                        // Kind 1 hands the code to DeferredValueUpdate, using the same convention:
                        // 0 for a key and 1 for a scroll.
                        post(new DeferredValueUpdate(this, l,0));
                        return true;
                    }
                }
                if(event.type == 4){
                    ScrollEvent update = (ScrollEvent) event;
                    int l = update .value;
                    if (l != 0) { int h = l > 0 ? 512 : 513; post(new DeferredValueUpdate(this, h,1));return true;}
                }
                return false;
            }
            default -> {
                if(!registered)return false;
                if (event.type == 2) {
                    PressEvent pEvent = (PressEvent) event;
                    if(pEvent.active){
                        int l = pEvent.offset;
                        // Kind 2 hands the code to ZoomValueRunnable, again using 0 for a key and
                        // 1 for a scroll.
                        post(new ZoomValueRunnable(this, l,0));
                        return true;
                    }
                }
                if (event.type == 4) {
                    int scroll = ((ScrollEvent) event).value;
                    if (scroll != 0) {
                        int layer = scroll > 0 ? 512 : 513;
                        post(new ZoomValueRunnable(this, layer,1));
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public final void onDetachedFromWindow(){
        switch(kind) {
            case 0 -> {
                super.onDetachedFromWindow();
                if(registered){
                    EventDispatcher.getInstance().unregister(this);
                }
            }
            case 1 -> {
                super.onDetachedFromWindow();
                if(registered){
                    EventDispatcher.getInstance().unregister(this);
                }
            }
            default -> {
                super.onDetachedFromWindow();
                if(registered){
                    EventDispatcher.getInstance().unregister(this);
                }
            }
        }
    }

    /**
     * -1 is MATCH_PARENT, so the line spans the full panel width and is 1 dp tall.
     */
    public void addDividerDp() {
        View d = new View(getContext());
        d.setLayoutParams(new LayoutParams(-1, dpToPx(1)));
        d.setBackgroundColor(0xFF444444);
        d.setPadding(0, dpToPx(5), 0, dpToPx(5));
        addView(d);
    }

    public void addDividerPx() {
        View d = new View(getContext());
        d.setLayoutParams(new LayoutParams(-1, dpToPxPx(1)));
        d.setBackgroundColor(0xFF444444);
        d.setPadding(0, dpToPxPx(5), 0, dpToPxPx(5));
        addView(d);
    }

    public void addDividerSp() {
        View d = new View(getContext());
        d.setLayoutParams(new LayoutParams(-1, dpToPxSp(1)));
        d.setBackgroundColor(0xFF444444);
        d.setPadding(0, dpToPxSp(5), 0, dpToPxSp(5));
        addView(d);
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is dp times the display density,
     * rounded; for example, 20 dp at density 2.0 gives 40 px. dpToPxPx and dpToPxSp compute the
     * same value.
     */
    public int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics()));
    }

    public int dpToPxPx(int dp) {
        return Math.round(TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics()));
    }

    public int dpToPxSp(int dp) {
        return Math.round(TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics()));
    }
}

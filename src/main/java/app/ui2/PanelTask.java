/*
 * Builds and shows ConfigDialog's popups and manages its window, one action per instance, with
 * mode choosing the branch run() takes. Modes 0, 1 and 6 build rename, delete and share popups for
 * host.selectedBundle and do nothing when it is null. Modes 2 and 5 refresh padding and layout,
 * and modes 3 and 4 attach and detach the host through its windowManager. Any other mode builds
 * the update-config popup. Each popup goes to host.showPopup, and its buttons get listeners built
 * from the host, the captured bundle or the input field, plus a numeric mode of their own.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.UiUtils;

import moe.heroman.eventtest.R;

/**
 * Deferred actions of {@link ConfigDialog}, selected by {@code mode}: building
 * its popup dialogs and adding, removing or re-laying out the panel window.
 */
public final class PanelTask implements Runnable {
    /**
     * Picks the branch of run(). It is fixed at construction, so one instance repeats the same
     * action each time it runs.
     */
    public final int mode;
    /**
     * Dialog whose context, sizes, selected bundle, window manager and layout the task reads and
     * changes.
     */
    public final ConfigDialog host;

    public PanelTask(ConfigDialog host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        // Each case reads host into p when run() executes, so a selectedBundle set before the task
        // runs is the one used.
        switch (mode) {
            case 0: {
                ConfigDialog p = host;
                CloudConfig config = p.selectedBundle;
                // With no selected bundle there is nothing to rename, so no popup is built and
                // nothing is shown.
                if (config == null) return;
                LinearLayout container = new LinearLayout(p.getContext());
                container.setOrientation(LinearLayout.VERTICAL);
                container.setBackgroundColor(0xFF2A2A2A);
                // applyPaddingDrawable pads the container 20/16/20/16 (through dpToPx) and returns
                // a GradientDrawable. Colouring it, rounding it by 8 and setting it as the
                // background replaces the plain colour set just before.
                GradientDrawable bg = UiUtils.applyPaddingDrawable(container, p.dpToPx(20), p.dpToPx(16), p.dpToPx(20), p.dpToPx(16));
                bg.setColor(0xFF2A2A2A);
                bg.setCornerRadius(p.dpToPx(8));
                container.setBackground(bg);
                // 标题
                TextView title = new TextView(p.getContext());
                title.setText(p.getContext().getString(R.string.panel_rename_title));
                title.setTextColor(0xFFFFFFFF);
                title.setTextSize(16);
                title.setPadding(0, 0, 0, p.dpToPx(12));
                container.addView(title);
                // 输入框
                final EditText editText = new EditText(p.getContext());
                // Prefilled with the bundle's current name, so the user edits it rather than
                // retyping it.
                editText.setText(config.name);
                editText.setTextColor(0xFFFFFFFF);
                editText.setHintTextColor(0xFF888888);
                editText.setBackgroundColor(0xFF1A1A1A);
                editText.setPadding(p.dpToPx(8), p.dpToPx(8), p.dpToPx(8), p.dpToPx(8));
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                container.addView(editText);
                // The MainThreadTask with mode 1 runs against this same field 200 ms later, by
                // which time the popup has been passed to showPopup.
                editText.postDelayed(new MainThreadTask(p, 1, editText), 200);
                // 按钮
                LinearLayout btnLayout = new LinearLayout(p.getContext());
                btnLayout.setOrientation(LinearLayout.HORIZONTAL);
                btnLayout.setGravity(Gravity.END);
                btnLayout.setPadding(0, p.dpToPx(12), 0, 0);
                TextView btnCancel = new TextView(p.getContext());
                btnCancel.setText(p.getContext().getString(R.string.panel_cancel));
                btnCancel.setTextColor(0xFF888888);
                btnCancel.setTextSize(14);
                btnCancel.setPadding(p.dpToPx(12), p.dpToPx(8), p.dpToPx(12), p.dpToPx(8));
                btnCancel.setClickable(true);
                // Both Cancel and OK here pass 3 as their handler mode. ClickHandler and
                // ClickActionHandler each read that value on their own.
                btnCancel.setOnClickListener(new ClickHandler(p, 3));
                btnLayout.addView(btnCancel);
                TextView btnOk = new TextView(p.getContext());
                btnOk.setText(p.getContext().getString(R.string.panel_confirm));
                btnOk.setTextColor(0xFF4CAF50);
                btnOk.setTextSize(14);
                btnOk.setPadding(p.dpToPx(12), p.dpToPx(8), p.dpToPx(12), p.dpToPx(8));
                btnOk.setClickable(true);
                // The OK listener gets the bundle captured now, not a later read of
                // host.selectedBundle.
                final CloudConfig bundleRef = config;
                btnOk.setOnClickListener(new ClickActionHandler(p, editText, bundleRef, 3));
                btnLayout.addView(btnOk);
                container.addView(btnLayout);
                p.showPopup(container);
                break;
            }
            case 1: {
                ConfigDialog p = host;
                // Same guard as the rename popup: without a selected bundle no delete popup
                // appears.
                if (p.selectedBundle == null) return;
                LinearLayout container = new LinearLayout(p.getContext());
                container.setOrientation(LinearLayout.VERTICAL);
                container.setBackgroundColor(0xFF2A2A2A);
                GradientDrawable bg = UiUtils.applyPaddingDrawable(container, p.dpToPx(20), p.dpToPx(16), p.dpToPx(20), p.dpToPx(16));
                bg.setColor(0xFF2A2A2A);
                bg.setCornerRadius(p.dpToPx(8));
                container.setBackground(bg);
                // 提示文字
                TextView title = new TextView(p.getContext());
                title.setText(p.getContext().getString(R.string.panel_delete_title));
                title.setTextColor(0xFFFFFFFF);
                title.setTextSize(16);
                title.setPadding(0, 0, 0, p.dpToPx(8));
                container.addView(title);
                TextView msg = new TextView(p.getContext());
                // panel_delete_message is used as a format string, with the bundle's name as its
                // only format argument.
                msg.setText(String.format(p.getContext().getString(R.string.panel_delete_message), p.selectedBundle.name));
                msg.setTextColor(0xFFCCCCCC);
                msg.setTextSize(14);
                msg.setPadding(0, 0, 0, p.dpToPx(16));
                container.addView(msg);
                // 按钮
                LinearLayout btnLayout = new LinearLayout(p.getContext());
                btnLayout.setOrientation(LinearLayout.HORIZONTAL);
                btnLayout.setGravity(Gravity.END);
                TextView btnCancel = new TextView(p.getContext());
                btnCancel.setText(p.getContext().getString(R.string.panel_cancel));
                btnCancel.setTextColor(0xFF888888);
                btnCancel.setTextSize(14);
                btnCancel.setPadding(p.dpToPx(12), p.dpToPx(8), p.dpToPx(12), p.dpToPx(8));
                btnCancel.setClickable(true);
                // Cancel uses ClickHandler mode 6 here, not the rename popup's 3.
                btnCancel.setOnClickListener(new ClickHandler(p, 6));
                btnLayout.addView(btnCancel);
                TextView btnConfirm = new TextView(p.getContext());
                btnConfirm.setText(p.getContext().getString(R.string.panel_delete));
                btnConfirm.setTextColor(0xFFF44336);
                btnConfirm.setTextSize(14);
                btnConfirm.setPadding(p.dpToPx(12), p.dpToPx(8), p.dpToPx(12), p.dpToPx(8));
                btnConfirm.setClickable(true);
                final CloudConfig bundleRef = p.selectedBundle;
                // Confirm passes the captured bundle with ClickHandler2 mode 2. The share popup
                // reuses ClickHandler2 with modes 0 and 1.
                btnConfirm.setOnClickListener(new ClickHandler2(p, bundleRef, 2));
                btnLayout.addView(btnConfirm);
                container.addView(btnLayout);
                p.showPopup(container);
                break;
            }
            case 2: {
                ConfigDialog p = host;
                // Recomputes padding, then asks for a new measure and layout pass and a redraw.
                // Case 5 does the same without invalidate().
                p.updatePadding();
                p.requestLayout();
                p.invalidate();
                break;
            }
            case 3: {
                ConfigDialog p = host;
                // Adds the host as a window with its stored windowParams. WindowManager rejects
                // adding a view that is already attached.
                p.windowManager.addView(p, p.windowParams);
                break;
            }
            case 4: {
                ConfigDialog p = host;
                // A view added through WindowManager has a non-null parent. The check therefore
                // skips removal when the host was never added or was already removed, where
                // removeView would throw.
                if (p.getParent() != null) p.windowManager.removeView(p);
                break;
            }
            case 5: {
                ConfigDialog p = host;
                // Like case 2, but without the explicit invalidate().
                p.updatePadding();
                p.requestLayout();
                break;
            }
            case 6: {
                ConfigDialog p = host;
                CloudConfig config = p.selectedBundle;
                // The share popup also needs a selected bundle and returns silently without one.
                if (config == null) return;
                {
                    final CloudConfig bundle = config;
                    Context ctx = p.getContext();
                    LinearLayout container = new LinearLayout(ctx);
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setBackgroundColor(0xFF2A2A2A);
                    // Plain 14 dp padding and a flat colour, without the rounded drawable the
                    // other popups use.
                    container.setPadding(p.dpToPx(14), p.dpToPx(14), p.dpToPx(14), p.dpToPx(14));

                    // 标题
                    TextView title = new TextView(ctx);
                    title.setText(R.string.panel_share_dialog_title);
                    title.setTextColor(0xFFFFFFFF);
                    title.setTextSize(15);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setPadding(0, 0, 0, p.dpToPx(12));
                    container.addView(title);

                    // 本地分享卡片
                    container.addView(p.createCardView(ctx.getString(R.string.panel_share_dialog_local_title),
                            ctx.getString(R.string.panel_share_dialog_local_desc), new ClickHandler2(p, bundle, 0)));

                    // 间距
                    View spacer = new View(ctx);
                    // -1 is MATCH_PARENT, so this is a full-width 6 dp gap between the local and
                    // cloud cards.
                    spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, p.dpToPx(6)));
                    container.addView(spacer);

                    // 云端共享分享卡片
                    container.addView(p.createCardView(ctx.getString(R.string.panel_share_dialog_cloud_title),
                            ctx.getString(R.string.panel_share_dialog_cloud_desc), new ClickHandler2(p, bundle, 1)));

                    // 底部间距
                    View spacer2 = new View(ctx);
                    // A 10 dp gap separating the cards from the cancel button.
                    spacer2.setLayoutParams(new LinearLayout.LayoutParams(-1, p.dpToPx(10)));
                    container.addView(spacer2);

                    // 取消按钮
                    TextView cancelBtn = new TextView(ctx);
                    cancelBtn.setText(R.string.panel_cancel);
                    cancelBtn.setTextColor(0xFFAAAAAA);
                    cancelBtn.setTextSize(13);
                    cancelBtn.setGravity(Gravity.CENTER);
                    cancelBtn.setPadding(p.dpToPx(12), p.dpToPx(12), p.dpToPx(12), p.dpToPx(12));
                    // Cancel here uses ClickHandler mode 1.
                    cancelBtn.setOnClickListener(new ClickHandler(p, 1));
                    container.addView(cancelBtn);

                    p.showPopup(container);
                }
                break;
            }
            // Reached for any mode outside 0–6, including negative values. Unlike modes 0, 1 and
            // 6, it needs no selected bundle.
            default: {
                ConfigDialog p = host;
                Context ctx = p.getContext();
                {
                    // One 14 dp value pads all four sides, and the corners are rounded by 10 dp.
                    int pad = p.dpToPx(14);
                    int radius = p.dpToPx(10);

                    // 容器
                    LinearLayout container = new LinearLayout(ctx);
                    container.setOrientation(LinearLayout.VERTICAL);
                    GradientDrawable bg2 = UiUtils.applyPaddingDrawable(container, pad, pad, pad, pad);
                    // "#2A2A2A" parses to the same opaque 0xFF2A2A2A the other popups use.
                    bg2.setColor(Color.parseColor("#2A2A2A"));
                    bg2.setCornerRadius(radius);
                    container.setBackground(bg2);

                    //标题
                    TextView title = new TextView(ctx);
                    title.setText(R.string.panel_update_config_title);
                    title.setTextColor(Color.WHITE);
                    // Naming COMPLEX_UNIT_SP matches the plain setTextSize(float) calls elsewhere,
                    // which also use sp.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setPadding(0, 0, 0, p.dpToPx(12));
                    container.addView(title);

                    // 输入框
                    final EditText input = new EditText(ctx);
                    input.setHint(R.string.panel_update_config_hint);
                    input.setHintTextColor(Color.parseColor("#666666"));
                    input.setTextColor(Color.WHITE);
                    input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Single-line mode keeps Enter from adding line breaks to the entered or
                    // pasted value.
                    input.setSingleLine(true);
                    input.setPadding(p.dpToPx(10), p.dpToPx(10), p.dpToPx(10), p.dpToPx(10));
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    GradientDrawable inputBg = new GradientDrawable();
                    inputBg.setColor(Color.parseColor("#1A1A1A"));
                    inputBg.setCornerRadius(p.dpToPx(6));
                    input.setBackground(inputBg);
                    container.addView(input);

                    // 徽章：粘贴 / 更新配置 / 取消
                    LinearLayout row = new LinearLayout(ctx);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER);
                    row.setPadding(0, p.dpToPx(12), 0, 0);

                    TextView pasteBadge = p.createBadgeView(Color.parseColor("#2196F3"), ctx.getString(R.string.panel_paste));
                    // The paste badge's listener gets the context and this input field, with mode
                    // 1.
                    pasteBadge.setOnClickListener(new CopyClickListener(ctx, input, 1));
                    row.addView(pasteBadge);

                    // 间距
                    View spacerView = new View(ctx);
                    // 10 dp wide and 1 px tall. Only its width matters in the horizontal row.
                    spacerView.setLayoutParams(new LinearLayout.LayoutParams(p.dpToPx(10), 1));
                    row.addView(spacerView);

                    TextView updateBadge = p.createBadgeView(Color.parseColor("#4CAF50"), ctx.getString(R.string.panel_update_config_action));
                    // The update badge hands the input, the context and its own view to
                    // ActivateClickListener, with mode 1.
                    updateBadge.setOnClickListener(new ActivateClickListener(p, input, ctx, updateBadge, 1));
                    row.addView(updateBadge);

                    // 间距
                    View spacerView2 = new View(ctx);
                    spacerView2.setLayoutParams(new LinearLayout.LayoutParams(p.dpToPx(10), 1));
                    row.addView(spacerView2);

                    TextView cancelBadge = p.createBadgeView(Color.parseColor("#666666"), ctx.getString(R.string.panel_cancel));
                    // Cancel here uses ClickHandler mode 0.
                    cancelBadge.setOnClickListener(new ClickHandler(p, 0));
                    row.addView(cancelBadge);

                    container.addView(row);

                    p.showPopup(container);
                }
            }
        }
    }
}

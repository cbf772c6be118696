/*
 * Handles clicks for the macro edit view, and the type given at construction picks the action.
 * Types 0 and 2 manage the edit view's overlay: 2 builds a full-screen window with a rename panel,
 * and 0 removes it, which is also what a tap on that window's dimmed backdrop does. Types 3 and 5
 * start or cancel capture of the stop key and the trigger key through SessionManager. Type 4 opens
 * the macro action editor through the running FloatingService's OverlayController, and type 1 and
 * any unmatched value step the play count up or down within 1 to 30.
 */
package app.settings2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.EnumSet;

import app.action.ActionSequence;
import app.editor.EditorRequest;
import app.overlay.DragHost;
import app.overlay2.OverlayController;
import app.overlay2.OverlayDelegate;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.popup.SessionManager;
import app.settings.PlaceholderClickListener;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import app.ui2.MainThreadTask;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class ActionClickHandler implements View.OnClickListener {
    /**
     * Selects the onClick branch and stays fixed for the life of the listener.
     */
    public final int type;
    public final MacroEditView editView;
    public ActionClickHandler(MacroEditView editView, int type) {
        this.type=type;
        this.editView=editView;
    }
    @Override
    public void onClick(View v) {
        switch(type){case 0:editView.removeOverlay();
            break;
            case 2:{
                // 新建一个浮窗布局，包含一个放大的 EditText 和按钮行
                final MacroEditView context = editView;
                final LinearLayout panel = new LinearLayout(editView.getContext());
                panel.setOrientation(LinearLayout.VERTICAL);
                // The drawable returned by UiUtils.applyPaddingDrawable is coloured, rounded and
                // then set as the panel background.
                final GradientDrawable o = UiUtils.applyPaddingDrawable(panel, context.dp(20), context.dp(16), context.dp(20), context.dp(16));
                o.setColor(0xFF2A2A2A);
                o.setCornerRadius(context.dp(8));
                panel.setBackground(o);
                // 标题
                {
                    final Context titleContext = context.getContext();
                    final TextView title = new TextView(titleContext);
                    UiUtils.setTextStyle(title, R.string.macro_name_title, 0xFFFFFFFF, 16f);
                    title.setPadding(0, 0, 0, context.dp(12));
                    panel.addView(title);
                }
                // 放大的输入框
                final EditText bigField;
                {
                    final Context fieldContext = context.getContext();
                    bigField = new EditText(fieldContext);
                    // The field starts with the sequence's current label, and the cursor is placed
                    // after its last character.
                    bigField.setText(context.settings.label);
                    bigField.setTextColor(0xFFFFFFFF);
                    bigField.setHintTextColor(0xFF888888);
                    bigField.setBackgroundColor(0xFF1A1A1A);
                    bigField.setPadding(context.dp(12), context.dp(12), context.dp(12), context.dp(12));
                    bigField.setFocusable(true);
                    bigField.setFocusableInTouchMode(true);
                    bigField.setSelection(bigField.getText().length());
                    panel.addView(bigField);
                    // A MainThreadTask for the field is posted with a 200 ms delay, so it runs
                    // only after this click has finished adding the window below.
                    bigField.postDelayed(new MainThreadTask(context, 25, bigField), 200L);
                }
                // 按钮行
                {
                    final Context rowContext = context.getContext();
                    final LinearLayout row = new LinearLayout(rowContext);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.END);
                    row.setPadding(0, context.dp(16), 0, 0);
                    {
                        final Context buttonContext = context.getContext();
                        final TextView button = new TextView(buttonContext);
                        UiUtils.setTextStyle(button, R.string.cancel, 0xFF888888, 14f);
                        button.setPadding(context.dp(16), context.dp(10), context.dp(16), context.dp(10));
                        button.setClickable(true);
                        // Both buttons get the same field, and the last argument tells
                        // ClickActionListener which one was pressed: 0 for cancel and 1 for
                        // confirm.
                        button.setOnClickListener(new ClickActionListener(context,bigField,0));
						row.addView(button);
                    }
                    {
                        final Context buttonContext = context.getContext();
                        final TextView button = new TextView(buttonContext);
                        UiUtils.setTextStyle(button, R.string.confirm_ok, 0xFF4CAF50, 14f);
                        button.setPadding(context.dp(16), context.dp(10), context.dp(16), context.dp(10));
                        button.setClickable(true);
                        button.setOnClickListener(new ClickActionListener(context,bigField,1));
						row.addView(button);
                    }
                    panel.addView(row);
                }
                // 移除现有 overlay（如果有）
                editView.removeOverlay();
                // 创建全屏半透明背景
                final FrameLayout root = new FrameLayout(editView.getContext());
                // Half-transparent black dims the screen behind the panel.
                root.setBackgroundColor(0x80000000);
                // A tap on the backdrop runs a type 0 handler, which removes this overlay.
                root.setOnClickListener(new ActionClickHandler(context, 0));
                WindowManager wm = (WindowManager) editView.getContext().getSystemService(Context.WINDOW_SERVICE);
                final FrameLayout.LayoutParams pp;

                int screenWidth = DispatchHolder.getWindowHolder().getDisplaySize().getWidth();
                // Uses integer math to take the larger of 280 dp and two fifths of the display
                // width; on a 2400 px wide display the second term is 2400 * 2 / 5 = 960 px.
                int panelWidth = Math.max(editView.dp(280), screenWidth * 2 / 5);
                pp = new FrameLayout.LayoutParams(panelWidth, -2);
                pp.gravity = Gravity.CENTER;
                root.addView(panel, pp);
                // Giving the panel its own click listener makes it consume taps, so taps inside it
                // never reach the backdrop's dismiss handler.
                panel.setOnClickListener(new PlaceholderClickListener(2));
                    // The window fills the screen, and cutout mode SHORT_EDGES lets it extend into
                    // display cutouts. On Android R and later, clearing the fit-insets types keeps
                    // system bars from insetting it.
                    final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                            -1, -1, 0x7f6,
                            32 | 256 | 512, -3);
                    windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        windowParams.setFitInsetsTypes(0);
                    }
                    wm.addView(root, windowParams);
                    // Recorded on the edit view as its current overlay, after the window has been
                    // added.
                    editView.overlayView = root;
                }

                break;
            case 3:
                // A second press while the stop key is being captured cancels the capture through
                // SessionManager.clear().
                if (editView.stopRecording) {
                    SessionManager.clear();
                } else {
                    // The two key captures exclude each other here: a running trigger capture is
                    // cleared before the stop capture registers its callback, and case 5 does the
                    // reverse.
                    if (editView.triggerRecording) {
                        SessionManager.clear();
                    }
                    editView.stopRecording = true;
                    editView.stopKeyText.setText(R.string.key_waiting);
                    editView.stopKeyButton.setText(R.string.key_cancel);
                    // The SliderCallbackAdapter gets 1 for the stop key, while case 5 passes 0 for
                    // the trigger key.
                    SessionManager.register(new SliderCallbackAdapter(editView, 1));
                }
                break;
            case 4: {
                // The branch returns without touching any editor state when the service or its
                // controller is absent.
                final FloatingService service = FloatingService.instance;
                if (service == null)
                    return;
                final ActionSequence sequence = editView.settings;
                final RefreshOnChange listener = new RefreshOnChange(editView);
                final OverlayController controller = service.controller;
                if (controller == null)
                    return;
                // The sequence and a RefreshOnChange listener for this edit view are stored on the
                // controller, and the editor built below is stored alongside them.
                controller.macroActionNode = sequence;
                controller.macroActionState = listener;
                // The editor gets the service's context wrapped in the app theme, and it edits
                // this view's sequence.
                final DragHost editor = new DragHost(
                        new ContextThemeWrapper(controller.service, R.style.Theme_TheRock),
                        sequence);

                controller.macroActionEditor = editor;
                editor.setOnEditorCloseListener(new OverlayDelegate(controller));
                final OverlayWindowManager manager = controller.overlayManager;

                // The overlay request is registered with the HIDE_BALL and HIDE_HUD flags before
                // requestShow asks for it by its type.
                manager.registerOverlay(new EditorRequest(
                        OverlayType.MACRO_ACTION_EDITOR,
                        EnumSet.of(
                                OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD),
                        new OverlayViewHandler(controller, 0)
                ));
                manager.requestShow(OverlayType.MACRO_ACTION_EDITOR);
                break;
            }
            case 5:
                if (editView.triggerRecording) {
                    SessionManager.clear();
                } else {
                    if (editView.stopRecording) {
                        SessionManager.clear();
                    }
                    editView.triggerRecording = true;
                    editView.triggerKeyText.setText(R.string.key_waiting);
                    editView.triggerKeyButton.setText(R.string.key_cancel);
                    SessionManager.register(new SliderCallbackAdapter(editView, 0));
                }
                break;
            case 1:
                // Steps the play count up: 29 becomes 30, and at 30 the guard fails, so nothing is
                // stored or notified. The clamp also lifts low counts, so -5 + 1 = -4 is stored as
                // 1.
                if (editView.settings.playMode + 1 <= 30) {
                    editView.settings.playMode = Math.max(1, Math.min(30, editView.settings.playMode + 1));
                    editView.loopCountText.setText(String.valueOf(editView.settings.playMode));
                    editView.notifyChanged();
                }
                break;
            default:
                // Every type not listed above steps the count down: 5 becomes 4, while 1 would
                // become 0 and fails the guard. A count above 30 is pulled back, so 40 becomes 39
                // and is then clamped to 30.
                int newCount = editView.settings.playMode - 1;
                if (newCount >= 1) {
                    editView.settings.playMode = Math.max(1, Math.min(30, newCount));
                    editView.loopCountText.setText(String.valueOf(editView.settings.playMode));
                    editView.notifyChanged();
                }
                break;
        }
    }

}

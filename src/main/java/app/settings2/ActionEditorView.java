package app.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.action.BaseAction;
import app.action.ChildEntry;
import app.action.ContainerWidget;
import app.action.Countable;
import app.core.LayoutBehavior;
import app.popup.SessionManager;
import app.task.TaskHolder;
import app.ui.UiUtils;
import app.ui2.ClickDispatcher;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * ActionEditorView — the editor of a long-press group: its trigger key(s), picked by key capture
 * (TaskHolder kind 8), the combo hold time, and each member's delay, with a button to drop it.
 */
public final class ActionEditorView extends LinearLayout {
    public final ContainerWidget model;
    public final DispatchHolder session;
    /** A key capture is running. */
    public boolean capturing;
    public final TextView keyView;
    public final Button keyButton;
    public final LinearLayout memberList;

    public ActionEditorView(Context context, ContainerWidget model, DispatchHolder session) {
        super(context);
        this.model = model;
        this.session = session;
        setOrientation(VERTICAL);
        setPadding(dp(20), dp(20), dp(20), dp(20));
        TextView title = new TextView(context);
        UiUtils.setTextStyle(title, R.string.action_long_press_group, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dp(15));
        addView(title);
        LinearLayout keyRow = new LinearLayout(context);
        keyRow.setPadding(0, dp(10), 0, dp(10));
        TextView keyLabel = new TextView(context);
        keyLabel.setText(context.getString(R.string.continuous_tap_key) + ":");
        keyLabel.setTextColor(0xFFFFFFFF);
        UiUtils.setLayoutParams(0, -2, 1.0f, keyLabel);
        keyRow.addView(keyLabel);
        keyView = new TextView(context);
        keyView.setTextColor(0xFF00FFFF);
        keyView.setPadding(dp(10), 0, dp(10), 0);
        keyRow.addView(keyView);
        keyButton = new Button(context);
        keyButton.setText(R.string.key_record);
        keyButton.setOnClickListener(v -> {
            if (capturing) {
                SessionManager.clear();
            } else {
                capturing = true;
                keyView.setText(R.string.key_waiting);
                keyButton.setText(R.string.key_cancel);
                SessionManager.register(new TaskHolder(8, this));
            }
        });
        keyRow.addView(keyButton);
        addView(keyRow);
        addView(new KeyCaptureView(context, model, session));
        memberList = new LinearLayout(context);
        memberList.setOrientation(VERTICAL);
        addView(memberList);
        refresh();
    }

    /** True when another node is triggered by the same key (pair). */
    public static boolean hasSameRange(ActionEditorView view, int key1, int key2) {
        FloatingService service = FloatingService.instance;
        if (service == null || service.controller.mappingEditor == null) {
            return false;
        }
        for (BaseAction node : service.controller.mappingEditor.getNodes()) {
            if (node != view.model && node instanceof Countable
                    && ((Countable) node).getDelay() == key1 && ((Countable) node).getRemaining() == key2) {
                return true;
            }
        }
        return false;
    }

    /** Ends the key capture; when applied, tells the session that the group changed. */
    public static void reset(ActionEditorView view, boolean applied) {
        view.capturing = false;
        view.keyButton.setText(R.string.key_record);
        view.refresh();
        if (applied && view.session != null) {
            view.session.bind(view.model);
        }
    }

    /** A member's delay was dragged: the members are ordered by delay again. */
    public final void onSeekStopped() {
        model.sortChildren();
        refresh();
    }

    /** Shows the trigger keys and one row per member. */
    public final void refresh() {
        if (model.layer <= 0) {
            keyView.setText(R.string.not_set);
        } else if (model.sortOrder > 0) {
            keyView.setText(LayoutBehavior.keyLabel(getContext(), model.layer) + " + "
                    + LayoutBehavior.keyLabel(getContext(), model.sortOrder));
        } else {
            keyView.setText(LayoutBehavior.keyLabel(getContext(), model.layer));
        }
        memberList.removeAllViews();
        for (ChildEntry child : model.children) {
            LinearLayout row = new LinearLayout(getContext());
            TextView delay = new TextView(getContext());
            delay.setText(child.group + "ms");
            delay.setTextColor(0xFFFFFFFF);
            delay.setMinWidth(dp(60));
            row.addView(delay);
            SeekBar seek = new SeekBar(getContext());
            seek.setMax(2000);
            seek.setProgress(child.group);
            seek.setOnSeekBarChangeListener(new ValueSeekListener2(this, delay, child));
            seek.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            row.addView(seek);
            Button remove = new Button(getContext());
            remove.setText("×");
            remove.setOnClickListener(new ClickDispatcher(this, 6, child.widget.uuid));
            row.addView(remove);
            memberList.addView(row);
        }
    }

    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (capturing) {
            SessionManager.clear();
        }
    }
}

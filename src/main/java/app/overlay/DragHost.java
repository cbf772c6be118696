package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.Size;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.action.ActionBuilder;
import app.action.ActionSequence;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.settings2.ActionAdapter;
import app.settings2.ActionTouchCallback;
import app.ui2.ConsumeTouchListener;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * DragHost — the macro step editor window: the steps of an ActionSequence as cards that are
 * reordered by dragging, edited and removed, and a row of buttons that add a step of each type.
 * Every change is written back into the sequence and reported to the macro's editor.
 */
public final class DragHost extends FrameLayout {
    public static final int DEFAULT_FLAG = 0;
    public final ActionSequence sequence;
    public final ArrayList<ActionBuilder> items;
    public final ActionAdapter adapter;
    public final RecyclerView list;
    public final ItemTouchHelper touchHelper;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public FloatingPanel2 closeListener;

    public DragHost(Context context, ActionSequence sequence) {
        super(context);
        this.sequence = sequence;
        items = sequence.parseActions();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = DraggableWindowView.createLayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xF0202020);
        panel.setPadding(pad, pad, pad, pad);
        panel.setOnTouchListener(new ConsumeTouchListener(4));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(sequence.label);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16.0f);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.ic_close);
        close.setColorFilter(Color.WHITE);
        close.setOnClickListener(v -> close());
        header.addView(close, new LinearLayout.LayoutParams(Math.round(32 * density), Math.round(32 * density)));
        panel.addView(header);

        LinearLayout addRow = new LinearLayout(context);
        for (int type = 1; type <= 6; type++) {
            TextView add = new TextView(context);
            add.setText("+ " + new ActionBuilder(type).getLabel(context));
            add.setTextColor(Color.CYAN);
            add.setPadding(pad, pad / 2, pad, pad / 2);
            add.setOnClickListener(new ActionClickListener(this, type, 0));
            addRow.addView(add);
        }
        HorizontalScrollView addScroll = new HorizontalScrollView(context);
        addScroll.addView(addRow);
        panel.addView(addScroll);

        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ActionAdapter(items, new DispatchHolder(4, this), density);
        list.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ActionTouchCallback(adapter, this));
        touchHelper.attachToRecyclerView(list);
        panel.addView(list, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        addView(panel, new FrameLayout.LayoutParams(-1, -1));
        updateLayout();
    }

    public void setOnEditorCloseListener(FloatingPanel2 listener) {
        closeListener = listener;
    }

    /** Writes the steps back into the sequence and tells the macro's editor. */
    public void onItemsChanged() {
        sequence.setActions(items);
        FloatingService service = FloatingService.instance;
        OverlayController controller = service != null ? service.controller : null;
        if (controller != null && controller.macroActionState != null) {
            controller.macroActionState.bind(sequence);
        }
    }

    /** Fits the window to the display in its current rotation. */
    public void updateLayout() {
        Size display = DispatchHolder.getWindowHolder().getDisplaySize();
        int margin = Math.round(32 * getResources().getDisplayMetrics().density);
        layoutParams.width = Math.min(display.getWidth() - margin, margin * 14);
        layoutParams.height = display.getHeight() - margin;
        if (getParent() != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void close() {
        onItemsChanged();
        OverlayWindowManager manager = OverlayWindowManager.getInstance();
        manager.requestToggle(OverlayType.MACRO_ACTION_EDITOR);
        manager.unregisterOverlay(OverlayType.MACRO_ACTION_EDITOR);
    }
}

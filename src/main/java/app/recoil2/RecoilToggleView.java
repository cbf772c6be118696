package app.recoil2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import moe.heroman.eventtest.R;

/**
 * RecoilToggleView — the unlock button of a locked pattern editor: while the editor lets touches
 * pass through, this small window over its lock button takes the tap that unlocks it.
 */
public final class RecoilToggleView extends View {
    public final RecoilGraphView owner;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecoilToggleView(RecoilGraphView owner, Context context) {
        super(context);
        this.owner = owner;
        background.setColor(Color.argb(200, 255, 152, 0));
        text.setColor(Color.WHITE);
        text.setTextSize(9 * getResources().getDisplayMetrics().density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 4 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, background);
        canvas.drawText(getContext().getString(R.string.unlock), getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            RecoilGraphView.unlock(owner);
        }
        return true;
    }
}

/*
 * Handles a tap on one segment of a choice row. It repaints every child of the group so that only
 * the child at this listener's index has the rounded highlight, then reports that index.
 */
package app.settings;

public final class SegmentClickListener implements android.view.View.OnClickListener {
    public final app.settings.SettingsPanel panel;
    public final android.widget.LinearLayout group;
    public final int selectedIndex;
    public final app.settings.SelectionListener listener;
    /**
     * The argument named panel is the segment group. globolLock is the owning SettingsPanel, used
     * here only for dp().
     */
    public SegmentClickListener(app.settings.SettingsPanel globolLock, android.widget.LinearLayout panel, int selectedIndex, app.settings.SelectionListener listener) {
        this.panel = globolLock;
        this.group = panel;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    public final void onClick(android.view.View v) {
        // This iterates over the linear layout.
        for(int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if(i == selectedIndex) {
                android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
                drawable.setColor(android.graphics.Color.argb(220, 100,100,100));
                drawable.setCornerRadius(panel.dp(5));
                child.setBackground(drawable);
            } else {
                child.setBackground(null);
            }
        }
        this.listener.onSelected(selectedIndex);
    }
}

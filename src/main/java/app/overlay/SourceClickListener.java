/*
 * Handles tab clicks for a FloatingPanel: index 0 switches to the "official" list and any other
 * index switches to "personal".
 */
package app.overlay;

public final class SourceClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final app.overlay.FloatingPanel panel;
    public final android.widget.TextView label;

    public SourceClickListener(app.overlay.FloatingPanel panel, android.widget.TextView label, int index) {
        this.index = index;
        this.panel = panel;
        this.label = label;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.index) {
            case 0:
                FloatingPanel panel = this.panel;
                // currentTab is set before refreshList runs, and the clicked label is then passed
                // to selectItem; the same order applies in the "personal" branch.
                panel.currentTab = "official";
                panel.refreshList("official");
                panel.selectItem(this.label);
                return;
            default:
                FloatingPanel panel2 = this.panel;
                panel2.currentTab = "personal";
                panel2.refreshList("personal");
                panel2.selectItem(this.label);
        }
    }
}

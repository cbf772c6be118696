package app.action;

/**
 * ChildEntry — one member of a long-press group: the node and its delay in ms, by which the group
 * orders its members and which the node shows as its label.
 */
public final class ChildEntry {
    public final BaseAction widget;
    public int group;

    public ChildEntry(ContentWidget widget, int group) {
        this.widget = widget;
        this.group = group;
    }
}

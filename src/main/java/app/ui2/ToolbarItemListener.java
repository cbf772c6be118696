package app.ui2;

import app.menu.MenuContext;

/**
 * ToolbarItemListener — the action listener of a recognition editor's toolbar: the menu item that
 * opened the editor (a PubgToolbarItem or GeneralMenuItem) and the menu it was opened from.
 */
public final class ToolbarItemListener implements OnNodeDoubleClickListener {
    public final Object item;
    public final MenuContext menu;

    public ToolbarItemListener(Object item, MenuContext menu) {
        this.item = item;
        this.menu = menu;
    }
}

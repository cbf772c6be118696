package app.menu;

import java.util.ArrayList;

/** MenuGroup — a plugin's items for the floating ball menu. */
public interface MenuGroup {
    ArrayList createMenuItems();
}

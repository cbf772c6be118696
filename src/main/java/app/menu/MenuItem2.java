package app.menu;

/** MenuItem2 — an item a plugin adds to the floating ball menu. */
public interface MenuItem2 {
    int getIconRes();

    String getTitle();

    boolean isVisible();

    void onAction(MenuContext menuContext);
}

package app.menu;

/** MenuContext — what a ball-menu item acts on (the overlay's OverlayViewHandler). */
public interface MenuContext {
}

/*
 * Setup-step states; ShizukuFragment.setButtonStatus branches on their ordinals 0, 1 and 2.
 */
package app.settings3;

public enum ItemStatus {
    NOT_DONE,
    IN_PROGRESS,
    DONE
}

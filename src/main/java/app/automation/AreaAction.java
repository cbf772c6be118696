package app.automation;

import android.graphics.Point;

/**
 * AreaAction — an action bound to a screen region: a square of side 2·radius around center when
 * radius is positive, else a width × height box around center (KeyInputManager.getTouchRects).
 */
public abstract class AreaAction extends Action {
    public Point center;
    public float radius;
    public int width;
    public int height;
}

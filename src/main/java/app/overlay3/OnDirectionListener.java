package app.overlay3;

/** OnDirectionListener — told, repeatedly while held, which direction of a D-pad is pressed (1-based code). */
public interface OnDirectionListener {

    void onDirection(int direction);
}

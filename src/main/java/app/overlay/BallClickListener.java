package app.overlay;

/** BallClickListener — told when the floating ball is tapped. */
public interface BallClickListener {
    void onBallClicked();
}

package text;

import android.widget.TextView;

/** BallClickListener — holds the TextView that TaskHolder kind 12 is built with. */
public final class BallClickListener {
    public final TextView view;

    public BallClickListener(TextView view) {
        this.view = view;
    }
}

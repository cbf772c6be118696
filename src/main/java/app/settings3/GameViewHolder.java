package app.settings3;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.l1_2;

/**
 * Keeps the row views found once in GameListAdapter.f so binding does not search the layout again.
 */
public final class GameViewHolder extends l1_2 {
  public ImageView icon;
  public TextView titleText;
  public TextView packageText;
  public ImageButton actionButton;

  public GameViewHolder(View itemView) {
    super(itemView);
  }
}

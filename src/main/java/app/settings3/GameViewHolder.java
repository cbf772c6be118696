package app.settings3;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the row views found once in GameListAdapter.onCreateViewHolder so binding does not search the layout again.
 */
public final class GameViewHolder extends RecyclerView.ViewHolder {
  public ImageView icon;
  public TextView titleText;
  public TextView packageText;
  public ImageButton actionButton;

  public GameViewHolder(View itemView) {
    super(itemView);
  }
}

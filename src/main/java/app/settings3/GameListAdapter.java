/*
 * Feeds GameSelectionFragment's games list into a RecyclerView, inflating one item_game row per
 * entry. Count and contents are read from the fragment at each call, not copied. Each row shows
 * title, package and icon, and its action button reflects whether the package is in the fragment's
 * selectedGames. The click listener receives the adapter, the game and the holder so it can act on
 * that row, and updateFavoriteIcon sets icon, description and tint together.
 */
package app.settings3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.ClickActionHandler;

import moe.heroman.eventtest.R;

public final class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final GameSelectionFragment fragment;

  public GameListAdapter(GameSelectionFragment fragment_1) {
    this.fragment = fragment_1;
  }

  @Override
  public final int getItemCount() {
    // The count is read live from the fragment's list. Changes to that list still need a notify
    // call before RecyclerView redraws.
    return this.fragment.games.size();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    GameViewHolder holder = (GameViewHolder) viewHolder;
    GameSelectionFragment fragment = this.fragment;
    // The list is untyped, so every entry must be a GameItem or this cast fails.
    GameItem game = (GameItem) fragment.games.get(position);
    holder.titleText.setText(game.title);
    holder.packageText.setText(game.packageName);
    holder.icon.setImageDrawable(game.icon);
    // Selection is keyed by package name, so two items with the same package always show the same
    // state.
    boolean isSelected = fragment.selectedGames.contains(game.packageName);
    this.updateFavoriteIcon(holder.actionButton, isSelected);
    // A fresh listener is set on every bind because holders are recycled across positions and must
    // not keep an older game.
    holder.actionButton.setOnClickListener(new ClickActionHandler(this, game, holder, 7));
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    View view = inflater.inflate(R.layout.item_game, container, false);

    GameViewHolder holder = new GameViewHolder(view);
    holder.icon = view.findViewById(R.id.game_icon);
    holder.titleText = view.findViewById(R.id.game_title);
    holder.packageText = view.findViewById(R.id.game_package);
    holder.actionButton = view.findViewById(R.id.btn_action);

    return holder;
  }

  /**
   * Selected rows get the filled icon tinted day_night_blue; unselected rows get the outline
   * tinted icon_tint. The tint goes through ImageViewCompat so it also applies on older platform
   * versions.
   */
  public final void updateFavoriteIcon(ImageButton button, boolean isFavorite) {
    int colorResId;
    if (isFavorite) {
      button.setImageResource(R.drawable.ic_round_favorite);
      button.setContentDescription(this.fragment.getString(R.string.game_selection_button_favorite));
      colorResId = R.color.day_night_blue;
    }
    else {
      button.setImageResource(R.drawable.ic_round_favorite_outline);
      button.setContentDescription(this.fragment.getString(R.string.game_selection_button_unfavorite));
      colorResId = R.color.icon_tint;
    }

    Context context = button.getContext();
    int color = ContextCompat.getColor(context, colorResId);
    ColorStateList colorStateList = ColorStateList.valueOf(color);

    ImageViewCompat.setImageTintList(button, colorStateList);
  }
}

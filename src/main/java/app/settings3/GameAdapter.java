package app.settings3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.ClickDispatcher;
import moe.heroman.eventtest.R;

/** GameAdapter — the home page's favourite games; a row's button launches the game. */
public final class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final GameSelectFragment owner;

    public GameAdapter(GameSelectFragment owner) {
        this.owner = owner;
    }

    @Override
    public final int getItemCount() {
        return owner.games.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_game, container, false);
        GameViewHolder holder = new GameViewHolder(view);
        holder.icon = view.findViewById(R.id.game_icon);
        holder.titleText = view.findViewById(R.id.game_title);
        holder.packageText = view.findViewById(R.id.game_package);
        holder.actionButton = view.findViewById(R.id.btn_action);
        // The row launches its game; the picker's favourite button has no use here.
        holder.actionButton.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GameViewHolder holder = (GameViewHolder) viewHolder;
        GameItem game = (GameItem) owner.games.get(position);
        holder.titleText.setText(game.title);
        holder.packageText.setText(game.packageName);
        holder.icon.setImageDrawable(game.icon);
        holder.itemView.setOnClickListener(new ClickDispatcher(this, 7, game));
    }
}

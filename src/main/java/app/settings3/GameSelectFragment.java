package app.settings3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;

/**
 * GameSelectFragment — the home page: the favourite games, each launched with the overlay, and a
 * button that opens the favourites picker (GameSelectionFragment).
 */
public final class GameSelectFragment extends Fragment {
    public final ArrayList games = new ArrayList();
    public GameAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new GameAdapter(this);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        Button pick = new Button(requireContext());
        pick.setText(R.string.game_selection_title);
        pick.setOnClickListener(v -> ((MainActivity) requireActivity()).pushFragment(new GameSelectionFragment()));
        root.addView(pick);
        return root;
    }

    /** The favourites are read again whenever the page shows, e.g. after the picker closes. */
    @Override
    public final void onResume() {
        super.onResume();
        new Thread(new GameLoadTask(this, 0)).start();
    }
}

package app.settings3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import moe.heroman.eventtest.auth.LicenseSessionService;

/**
 * GameSelectFragment — the home page: the favourite games (picked in GameSelectionFragment, from
 * the settings page), each launched with the overlay.
 */
public final class GameSelectFragment extends Fragment {
    public final ArrayList games = new ArrayList();
    public GameAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new GameAdapter(this);
        list.setAdapter(adapter);
        return list;
    }

    /** The favourites are read again whenever the page shows, e.g. on coming back from the settings page. */
    @Override
    public final void onResume() {
        super.onResume();
        LicenseSessionService.getInstance().executor.execute(new GameLoadTask(this, 0));
    }
}

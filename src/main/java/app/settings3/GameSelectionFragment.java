/*
 * Lets the user mark games and save the marks. onCreateView wires the views, restores
 * selectedGames from the game_selection preferences and submits a TaskRunnable to a single-thread
 * executor. GameListAdapter reads games and selectedGames straight from this fragment.
 * SelectionClickListener mode 0 closes the screen and any other mode saves and then closes.
 * onResume and onPause switch the navigation bar color while the screen is shown.
 */
package app.settings3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.TaskRunnable;

import app.view.EdgeInsetsHelper;

import ui.insets.InsetPaddingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import moe.heroman.eventtest.R;

public class GameSelectionFragment extends Fragment {

  public RecyclerView gameList;
  public GameListAdapter adapter;
  /**
   * Holds package names of marked games, stored as a string set under selected_games.
   */
  public final HashSet selectedGames;
  /**
   * Holds the GameItem rows; the adapter reads this list directly and does not copy it.
   */
  public final ArrayList games;
  public TextView titleText;
  public TextView cancelButton;
  public TextView confirmButton;
  public final ExecutorService executor;
  public final Handler mainHandler;

  public GameSelectionFragment() {
    this.games = new ArrayList<>();
    this.selectedGames = new HashSet<>();
    // A single thread runs background tasks one at a time, off the main thread. It is shut down in
    // onDestroy().
    this.executor = Executors.newSingleThreadExecutor();
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_game_selection, container, false);

    this.titleText = view.findViewById(R.id.title_text);
    this.cancelButton = view.findViewById(R.id.btn_cancel);
    this.confirmButton = view.findViewById(R.id.btn_confirm);
    this.gameList = view.findViewById(R.id.game_list);
    LinearLayout bottomRow = view.findViewById(R.id.footer);

    // The footer's top padding is captured before any insets are applied so the listener works
    // from its original value.
    InsetPaddingListener insetListener = new InsetPaddingListener(bottomRow.getPaddingTop(), 1);
    ViewCompat.setOnApplyWindowInsetsListener(bottomRow, insetListener);

    // Requests a fresh insets pass so the new listener runs even if insets were already
    // dispatched.
    ViewCompat.requestApplyInsets(bottomRow);
    EdgeInsetsHelper.applyBottomInsets(this.gameList);

    this.titleText.setText(R.string.game_selection_title);
    this.cancelButton.setOnClickListener(new SelectionClickListener(this, 0));
    this.confirmButton.setOnClickListener(new SelectionClickListener(this, 1));
    this.adapter = new GameListAdapter(this);
    this.gameList.setLayoutManager(new LinearLayoutManager(this.getContext()));
    this.gameList.setAdapter(this.adapter);

    {
      SharedPreferences prefs = this.getContext().getSharedPreferences("game_selection", Context.MODE_PRIVATE);
      // An empty set is the default when nothing has been saved yet.
      Set<String> saved = prefs.getStringSet("selected_games", new HashSet<>());
      // The saved names are copied because the set returned by getStringSet must not be modified.
      // addAll merges rather than replaces, so marks already held by this instance survive a view
      // re-creation.
      this.selectedGames.addAll(saved);
    }

    TaskRunnable task = new TaskRunnable(21, this);
    // The task is submitted on every onCreateView and runs off the main thread.
    this.executor.execute(task);

    return view;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // shutdown lets a running task finish but rejects any new submission.
    this.executor.shutdown();
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (this.getActivity() == null) {
      return;
    }
    // Leaving the screen restores the white navigation bar; onResume switches it back to
    // grey-blue.
    int color = ContextCompat.getColor(this.requireContext(), R.color.day_night_white);
    this.getActivity().getWindow().setNavigationBarColor(color);
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (this.getActivity() == null) {
      return;
    }
    int color = ContextCompat.getColor(this.requireContext(), R.color.day_night_grey_blue);
    this.getActivity().getWindow().setNavigationBarColor(color);
  }

}

/*
 * One listener class serves both footer buttons of GameSelectionFragment, chosen by mode. Mode 0
 * closes the screen without saving. Any other mode writes selectedGames to the game_selection
 * preferences, shows a toast and then closes.
 */
package app.settings3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;

import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;

public final class SelectionClickListener implements View.OnClickListener {
  public final int mode;
  public final GameSelectionFragment fragment;
  public SelectionClickListener(GameSelectionFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        androidx.fragment.app.Fragment f = this.fragment;
        // The host must be MainActivity for this cast to succeed.
        if (f.getActivity() != null) {
          ((MainActivity) f.getActivity()).popFragment();
        }
        break;
      default:
        GameSelectionFragment fragment = this.fragment;
        SharedPreferences prefs = fragment.getContext().getSharedPreferences("game_selection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A copy is stored so later edits to the fragment's set cannot change what was saved.
        // apply writes to disk asynchronously.
        editor.putStringSet("selected_games", new HashSet<>(fragment.selectedGames));
        editor.apply();
        Toast.makeText(fragment.getContext(), R.string.game_selection_saved, Toast.LENGTH_SHORT).show();
        if (fragment.getActivity() != null) {
          ((MainActivity) fragment.getActivity()).popFragment();
        }
        break;
    }
  }
}

package app.settings3;

import android.view.View;
import android.widget.Toast;

import moe.heroman.eventtest.MainActivity;

/** SettingsClickListener — the buttons of the settings page, by kind. */
public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final int kind;

    public SettingsClickListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Touch configs: the touch-service activation screen.
                ((MainActivity) fragment.getActivity()).pushFragment(new ActivationFragment());
                return;
            case 1:
                ((MainActivity) fragment.getActivity()).pushFragment(new GameSelectionFragment());
                return;
            case 2:
                SettingsFragment.deleteRecursive(fragment.requireContext().getCacheDir());
                Toast.makeText(fragment.requireContext(), "Cache cleared", Toast.LENGTH_SHORT).show();
                return;
            default:
                // x_buttons_container: the page it opens is not known from the sources.
                return;
        }
    }
}

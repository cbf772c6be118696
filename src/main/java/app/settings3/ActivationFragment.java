package app.settings3;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.activation.ActivationDispatcher;
import app.activation.ActivationManager;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;

/**
 * ActivationFragment — the touch-service activation screen: the service state, a start button per
 * mode (root starts at once; Shizuku, ADB and wireless ADB open their setup pages) and stop.
 */
public final class ActivationFragment extends Fragment {
    public ActivationManager manager;
    public ActivationDispatcher dispatcher;
    public TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        // Opaque and taking the taps, as the setup screens pushed over the home pager are.
        root.setBackgroundResource(R.color.day_night_white);
        root.setClickable(true);
        TextView title = new TextView(requireContext());
        title.setText(R.string.activation_title);
        title.setTextSize(20);
        root.addView(title);
        stateText = new TextView(requireContext());
        stateText.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(stateText);
        CharSequence[] modes = getResources().getTextArray(R.array.touch_mode_entries);
        // Wireless debugging exists from Android 11 on.
        int count = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 4 : 3;
        for (int i = 0; i < count; i++) {
            int mode = i;
            Button button = new Button(requireContext());
            button.setText(modes[i]);
            button.setOnClickListener(v -> start(mode));
            root.addView(button);
        }
        Button stop = new Button(requireContext());
        stop.setText(R.string.activation_stop);
        stop.setOnClickListener(v -> manager.cancel());
        root.addView(stop);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        manager = ActivationManager.getInstance();
        dispatcher = new ActivationDispatcher(1, this);
        manager.addListener(dispatcher);
        updateState(manager.state);
    }

    /** Mode 0 root, 1 Shizuku, 2 ADB, 3 wireless ADB. */
    public final void start(int mode) {
        MainActivity activity = (MainActivity) getActivity();
        switch (mode) {
            case 0:
                manager.activateWithRoot();
                return;
            case 1:
                activity.pushFragment(new ShizukuFragment());
                return;
            case 2:
                activity.pushFragment(new DeveloperOptionsFragment());
                return;
            default:
                activity.pushFragment(new AdbSetupFragment());
        }
    }

    /** state: 1 idle, 2 starting, 3 running. */
    public final void updateState(int state) {
        stateText.setText(state == 3 ? R.string.activation_state_running
                : state == 2 ? R.string.activation_state_starting : R.string.activation_state_idle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        manager.removeListener(dispatcher);
    }
}

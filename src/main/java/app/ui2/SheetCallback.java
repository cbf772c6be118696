/*
 * Routes ConfigDialog error and update events to floating messages, forwards window insets to
 * another listener, and scans text for its first strongly directional character. In onDone,
 * closeOnExit decides whether recognition is cancelled after an update. In isLeftToRight, it is
 * the answer when no character decides.
 */
package app.ui2;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.ViewUtils.RelativePadding;

import app.action.PositionCallback;
import app.overlay3.ConfigCallback;
import moe.heroman.eventtest.R;
import androidx.core.text.TextDirectionHeuristicCompat;

/**
 * The owner's type depends on which method is used. The dialog callbacks need a ConfigDialog,
 * onApplyWindowInsets needs the bottom sheet's insets listener, and isLeftToRight needs a
 * TextDirectionHeuristicCompat or null. closeOnExit is read differently in each role.
 */
public final class SheetCallback implements ConfigCallback, ViewUtils.OnApplyWindowInsetsListener {
    public final Object owner;
    public final boolean closeOnExit;

    public SheetCallback(TextDirectionHeuristicCompat target, boolean closeOnExit) {
        this.owner = target;
        this.closeOnExit = closeOnExit;
    }

    public SheetCallback(Object owner, boolean closeOnExit) {
        this.owner = owner;
        this.closeOnExit = closeOnExit;
    }

    @Override
    public void onMessage(String msg) {
        ConfigDialog h = (ConfigDialog) owner;
        String text = h.getContext().getString(R.string.config_dlg_msg_error);
        ConfigDialog.showFloatingMessage(text);
        // The error path only removes the popup; unlike onDone it leaves the list unchanged.
        h.removePopup(h.popupOverlay);
    }

    @Override
    public void onDone() {
        ConfigDialog h = (ConfigDialog) owner;
        h.populateList(h.currentMode);
        String text = h.getContext().getString(R.string.config_dlg_msg_updated);
        ConfigDialog.showFloatingMessage(text);
        h.removePopup(h.popupOverlay);
        // configChangedListener is cast to PositionCallback, so when closeOnExit is true it must
        // be that type or this throws ClassCastException.
        if (closeOnExit && h.configChangedListener != null) {
            ((PositionCallback) h.configChangedListener).cancelRecognition();
        }
    }

    /** The bottom sheet's own insets listener pads the sheet clear of the system bars. */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding nativeEvent) {
        return ((ViewUtils.OnApplyWindowInsetsListener) owner).onApplyWindowInsets(view, insets, nativeEvent);
    }

    public boolean getCloseOnExit() {
        return closeOnExit;
    }

    public boolean isLeftToRight(CharSequence charSequence, int length) {
        // Rejects a null sequence, a negative length or a length beyond the sequence, so the loop
        // below never reads past the end.
        if (charSequence == null || length < 0 || charSequence.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        TextDirectionHeuristicCompat owner = (TextDirectionHeuristicCompat) this.owner;
        // A null heuristic skips the scan and returns closeOnExit directly.
        if (owner == null) {
            return getCloseOnExit();
        }
        // 0: right-to-left character found, 1: left-to-right character found, 2: still undecided
        int state = 2;
        for (int index = 0; index < length && state == 2; index++) {
            // Directionality 0 is LEFT_TO_RIGHT, 1 and 2 are RIGHT_TO_LEFT and its Arabic form, 14
            // and 15 the LTR embedding and override, and 16 and 17 the RTL ones. Any other code,
            // such as digits or whitespace, leaves the state undecided.
            byte directionality = Character.getDirectionality(charSequence.charAt(index));
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    state = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        state = 0;
                        continue;
                    default:
                        state = 2;
                        continue;
                }
            }
            state = 1;
        }
        // The loop stops at the first decisive character. Tracing it, "abc" sets state 1 at 'a'
        // and returns false, a Hebrew letter sets 0 and returns true, and "123" stays 2 and
        // returns closeOnExit.
        if (state != 0) {
            if (state != 1) {
                return getCloseOnExit();
            }
            return false;
        }
        return true;
    }
}

package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.action.PositionCallback;
import events.NativeEvent;
import graphics.InsetValues;
import moe.heroman.eventtest.R;
import text.DirectionAlgorithm;
import views.InsetsImpl;
import views.InsetsWrapper;

/**
 * The owner's type depends on which method is used. The dialog callbacks need a ConfigDialog, c
 * needs a BottomSheetBehavior, and isLeftToRight needs a DirectionAlgorithm or null. closeOnExit
 * is read differently in each role.
 */
public final class SheetCallback implements ConfigCallback, com.google.android.material.internal.n_2 {
    public final Object owner;
    public final boolean closeOnExit;

    public SheetCallback(DirectionAlgorithm target, boolean closeOnExit) {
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
        h.removePopup(h.popupOverlay);
    }

    @Override
    public void onDone() {
        ConfigDialog h = (ConfigDialog) owner;
        h.populateList(h.currentMode);
        String text = h.getContext().getString(R.string.config_dlg_msg_updated);
        ConfigDialog.showFloatingMessage(text);
        h.removePopup(h.popupOverlay);
        // Runs only when closeOnExit is set, and the listener must be a PositionCallback.
        if (closeOnExit && h.configChangedListener != null) {
            ((PositionCallback) h.configChangedListener).cancelRecognition();
        }
    }

    @Override
    public InsetsWrapper c(View view, InsetsWrapper insets, NativeEvent nativeEvent) {
        InsetsImpl impl = insets.impl;
        InsetValues insetsSystemBars = impl.getInsets(7);
        InsetValues insetsIme = impl.getInsets(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
        bottomSheetBehavior.w = insetsSystemBars.top;
        boolean isPaddingRelative = com.google.android.material.internal.l_2.f(view);
        // Starting values are the view's current padding, so a side whose flag is off keeps its
        // padding.
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomInsets = bottomSheetBehavior.o;
        if (paddingBottomInsets) {
            bottomSheetBehavior.v = insets.getBottomInset();
            int insetBottom = bottomSheetBehavior.v;
            // Bottom padding is the original bottom from nativeEvent plus the stored inset, e.g.
            // 16 + 48 = 64 px.
            paddingBottom = nativeEvent.bottom + insetBottom;
        }
        if (bottomSheetBehavior.p) {
            // With relative padding, the start and end originals are swapped onto the left and
            // right sides.
            if (isPaddingRelative) {
                paddingLeft = nativeEvent.end;
            } else {
                paddingLeft = nativeEvent.start;
            }
            paddingLeft += insetsSystemBars.left;
        }
        if (bottomSheetBehavior.q) {
            if (isPaddingRelative) {
                paddingRight = nativeEvent.start;
            } else {
                paddingRight = nativeEvent.end;
            }
            paddingRight += insetsSystemBars.right;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != insetsSystemBars.left) {
            marginLayoutParams.leftMargin = insetsSystemBars.left;
            marginsChanged = true;
        }
        if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != insetsSystemBars.right) {
            marginLayoutParams.rightMargin = insetsSystemBars.right;
            marginsChanged = true;
        }
        if (bottomSheetBehavior.u && marginLayoutParams.topMargin != insetsSystemBars.top) {
            marginLayoutParams.topMargin = insetsSystemBars.top;
            marginsChanged = true;
        }
        // Layout params are reapplied only when a margin actually changed, since setLayoutParams
        // requests a new layout.
        if (marginsChanged) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (closeOnExit) {
            bottomSheetBehavior.m = insetsIme.bottom;
        }
        if (paddingBottomInsets || closeOnExit) {
            bottomSheetBehavior.I();
        }
        // Insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    public boolean getCloseOnExit() {
        return closeOnExit;
    }

    public boolean isLeftToRight(CharSequence charSequence, int length) {
        // Throws for a null sequence, a negative length, or a length greater than the sequence's.
        if (charSequence == null || length < 0 || charSequence.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        DirectionAlgorithm owner = (DirectionAlgorithm) this.owner;
        if (owner == null) {
            return getCloseOnExit();
        }
        // 0: right-to-left character found, 1: left-to-right character found, 2: still undecided
        int state = 2;
        // The scan stops at the first character that settles the state. A character with any other
        // directionality sets the state back to 2, and scanning goes on.
        for (int index = 0; index < length && state == 2; index++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(index));
            // Character.DIRECTIONALITY_LEFT_TO_RIGHT (0) reaches state = 1. So do the LRE and LRO
            // codes 14 and 15, through the break. RLE and RLO (16, 17) count like right-to-left
            // letters.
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
        // If right-to-left comes first, this returns true; if left-to-right comes first, it
        // returns false. An undecided scan, including length 0, falls back to closeOnExit.
        if (state != 0) {
            if (state != 1) {
                return getCloseOnExit();
            }
            return false;
        }
        return true;
    }
}

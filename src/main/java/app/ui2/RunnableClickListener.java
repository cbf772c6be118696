/*
 * Wraps a Runnable as a click listener that runs it only while the given TextView is enabled, so
 * disabling the view also blocks the action.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class RunnableClickListener implements View.OnClickListener {

    public final int mode;
    public final TextView view;

    public final Runnable action;

    public RunnableClickListener(TextView view, Runnable action, int mode) {
        this.mode = mode;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {

        // Every mode value, including unknown ones, takes the same enabled check, so the stored
        // mode does not change the outcome.
        switch (mode) {
            case 0:
                if(view.isEnabled())
                    action.run();
                return;
            case 1:
                if(view.isEnabled())
                    action.run();
                return;
            case 2:
                if(view.isEnabled())
                    action.run();
                return;
            case 3:
                if(view.isEnabled())
                    action.run();
                return;
            default:
                if(view.isEnabled())
                    action.run();
        }

    }
}

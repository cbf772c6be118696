package app.settings2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.action.ActionSequence;
import moe.heroman.eventtest.R;

public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    public final MacroEditView editView;
    public final EditText nameInput;

    public ClickActionListener(MacroEditView macroEditView, EditText nameInput, int i) {
        this.mode = i;

        this.editView = macroEditView;
        this.nameInput = nameInput;
    }

    private void closeOverlay(View v) {
        this.editView.removeOverlay();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                EditText nameInput = this.nameInput;
                MacroEditView macroEditView = editView;

                InputMethodManager imm = (InputMethodManager) macroEditView.getContext().getSystemService("input_method");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }

                closeOverlay(v);
                break;
            }

            default: {
                String string = nameInput.getText().toString().trim();

                ActionSequence actionSequence = editView.settings;

                if (string == null) {
                    string = "";
                }

                actionSequence.label = string;

                if (editView.settings.label != null && !editView.settings.label.isEmpty()) {
                    editView.macroNameText.setText(editView.settings.label);
                } else {
                    editView.macroNameText.setText(R.string.not_set);
                }

                editView.notifyChanged();

                InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService("input_method");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }

                closeOverlay(v);
            }
        }
    }
}

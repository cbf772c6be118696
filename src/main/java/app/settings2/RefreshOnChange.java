package app.settings2;

import app.action.ActionBinder;
import app.action.BaseAction;

public final class RefreshOnChange implements ActionBinder {
    public final MacroEditView editView;

    public RefreshOnChange(MacroEditView macroEditView) {
        this.editView = macroEditView;
    }

    @Override // app.action.ActionBinder
    public void bind(BaseAction baseAction) {
        this.editView.notifyChanged();
    }
}

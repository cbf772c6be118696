package app.recoil;

import app.overlay3.GeneralPatternConfigManager;
import app.recoil2.Marker;
import app.task.TaskHolder;

/**
 * ClickActionHandler — the general plugin's link from its HUD bar and its recoil controller back
 * to the GeneralRecognitionController: a double click on the bar opens the quick adjust of the
 * active pattern's current curve (TaskHolder 18).
 */
public final class ClickActionHandler implements Marker {
    public final GeneralRecognitionController owner;

    public ClickActionHandler(GeneralRecognitionController owner) {
        this.owner = owner;
    }

    public final void onDoubleClick() {
        GeneralPatternConfigManager.getInstance().loadActivePattern(new TaskHolder(18, owner));
    }
}

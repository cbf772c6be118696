package app.recoil;

import app.recoil2.Marker;

/**
 * ClickActionHandler — the general plugin's link from its HUD bar and its recoil controller back
 * to the GeneralRecognitionController: a double click on the bar toggles quick adjust.
 */
public final class ClickActionHandler implements Marker {
    public final GeneralRecognitionController owner;

    public ClickActionHandler(GeneralRecognitionController owner) {
        this.owner = owner;
    }

    public final void onDoubleClick() {
        owner.setQuickAdjust(true);
    }
}

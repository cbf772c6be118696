/*
 * Binds a GeneralRecognitionController to a SensitivitySettings instance, both fixed at
 * construction. It declares ActionListener and Item but adds no methods of its own.
 */
package app.recoil;

import settings.SensitivitySettings;

public final class OverlayBinding implements ActionListener, Item {
    public final GeneralRecognitionController controller;
    public final SensitivitySettings listener;

    public OverlayBinding(GeneralRecognitionController controller, SensitivitySettings listener) {
        this.controller = controller;
        this.listener = listener;
    }
}

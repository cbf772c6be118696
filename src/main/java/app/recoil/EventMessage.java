package app.recoil;

import app.config.LoadCallback;
import app.overlay3.PatternCallback;
import app.ui.UiUtils;

/**
 * EventMessage — the callback of a recoil pattern commit nobody waits for; code tells the caller
 * (0 and 4 the general pattern, 7–13 the PUBG recoil config). Failures are logged.
 */
public final class EventMessage implements LoadCallback, PatternCallback {
    public final int code;

    public EventMessage(int code) {
        this.code = code;
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onMessage(String message) {
        UiUtils.logMessage("Failed to save pattern (" + code + "): ", message,
                code == 0 || code == 4 ? "GeneralRecoilModule" : "RecoilControlModule");
    }
}

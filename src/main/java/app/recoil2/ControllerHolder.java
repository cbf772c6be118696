package app.recoil2;

public final class ControllerHolder implements Marker {
    public final RecoilManager controller;

    public ControllerHolder(RecoilManager recoilManager) {
        this.controller = recoilManager;
    }
}

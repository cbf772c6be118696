package app.recoil2;

public final class ControllerWrapper {
    public final RecoilManager controller;

    public ControllerWrapper(RecoilManager recoilManager) {
        this.controller = recoilManager;
    }
}

package app.recoil2;

public final class ControllerHandle {
    public final RecoilManager controller;

    public ControllerHandle(RecoilManager recoilManager) {
        this.controller = recoilManager;
    }
}

package app.recoil2;

public final class RecoilControllerRef {
    public final RecoilManager controller;

    public RecoilControllerRef(RecoilManager recoilManager) {
        this.controller = recoilManager;
    }
}

package app.recoil2;

import app.ui2.AttachmentSlot;

import java.util.concurrent.Callable;

public final class WeaponDetector implements Callable {
    public final int index;
    public final RecoilManager owner;

    public WeaponDetector(RecoilManager recoilManager, int index) {
        this.index = index;
        this.owner = recoilManager;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.index) {
            case 0:
                AttachmentSlot weaponSlot = AttachmentSlot.WEAPON_1;
                RecoilManager manager = this.owner;
                return manager.recognizeSlot(1, weaponSlot, manager.slotOne);
            default:
                AttachmentSlot weaponSlot2 = AttachmentSlot.WEAPON_2;
                RecoilManager manager2 = this.owner;
                return manager2.recognizeSlot(2, weaponSlot2, manager2.slotTwo);
        }
    }
}

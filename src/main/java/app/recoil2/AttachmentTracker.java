package app.recoil2;

import app.config.WeaponTable;
import app.recoil.RecoilController;
import attachment.vision.Config;
import attachment.vision.ScopeResult;

public final class AttachmentTracker {
    public ControllerHolder holder;
    public String attachmentSummary = "";
    public String scopeMagnification = null;
    public Config secondaryGrip = null;
    public Config secondaryMuzzle = null;
    public Config secondaryStock = null;
    public final RecoilBarView view;
    public String weaponKey = null;
    public String primaryKey = null;
    public String secondaryKey = null;
    public int activeSlot = -1;
    public volatile boolean ready = true;
    public String posture = "站立";
    public boolean scoped = false;
    public boolean shooting = false;
    public boolean scope6xEnabled = true;
    public boolean scope8xEnabled = true;
    public boolean tacticalEnabled = true;
    /** The magnifier overlay is shown, and a magnification tap is being applied (ScopeRectRunnable). */
    public boolean enabled;
    public boolean active;
    public int lastSlot = -1;
    public final ScopeState primaryFlags = new ScopeState();
    public final ScopeState secondaryFlags = new ScopeState();
    public Config primaryMuzzle = null;
    public Config primaryGrip = null;
    public Config primaryStock = null;

    public AttachmentTracker(RecoilBarView recoilBarView) {
        this.view = recoilBarView;
    }

    public final int getGripId() {
        int slot = this.activeSlot;
        Config grip = slot == 1 ? this.primaryGrip : slot == 2 ? this.secondaryGrip : null;
        if (grip == null || !grip.enabled) {
            return 0;
        }
        String name = grip.name;
        String[] paths = WeaponTable.weaponIds;
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "grip-lightweight":
                return 4;
            case "grip-angled":
                return 2;
            case "grip-vertical":
                return 1;
            case "grip-laser-sight":
                return 6;
            case "grip-half":
                return 3;
            case "grip-thumb":
                return 5;
            default:
                return 0;
        }
    }

    public final int getMuzzleId() {
        int slot = this.activeSlot;
        Config muzzle = slot == 1 ? this.primaryMuzzle : slot == 2 ? this.secondaryMuzzle : null;
        if (muzzle == null || !muzzle.enabled) {
            return 0;
        }
        String label = muzzle.label;
        String[] paths = WeaponTable.weaponIds;
        if (label == null) {
            return 0;
        }
        switch (label) {
            case "compensator":
                return 1;
            case "suppressor":
                return 3;
            case "flash-hider":
                return 2;
            default:
                return 0;
        }
    }

    public final int getScopeId() {
        int scopeId;
        int baseScopeId = getBaseScopeId();
        // set when the current scope's own toggle is switched off
        boolean flagDisabled = false;
        String magnification = this.scopeMagnification;
        if (magnification != null) {
            switch (magnification) {
                case "tactical":
                    flagDisabled = !this.tacticalEnabled;
                    break;
                case "6x":
                    flagDisabled = !this.scope6xEnabled;
                    break;
                case "8x":
                    flagDisabled = !this.scope8xEnabled;
                    break;
                default:
                    break;
            }
        }
        String[] paths = WeaponTable.weaponIds;
        if (baseScopeId == 1) {
            return 1;
        }
        switch (baseScopeId) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                if (flagDisabled) {
                    scopeId = 7;
                } else {
                    scopeId = 5;
                }
                return scopeId;
            case 6:
                if (flagDisabled) {
                    return 8;
                }
                return 6;
            case 7:
                if (flagDisabled) {
                    return 10;
                }
                return 9;
            default:
                return 0;
        }
    }

    public final int getBaseScopeId() {
        if (!this.scoped) {
            return 0;
        }
        String magnification = this.scopeMagnification;
        if (magnification == null) {
            return 1;
        }
        switch (magnification) {
            case "2x":
                return 2;
            case "3x":
                return 3;
            case "4x":
                return 4;
            case "6x":
                return 5;
            case "8x":
                return 6;
            case "tactical":
                return 7;
            default:
                return 1;
        }
    }

    public final int getStockId() {
        int slot = this.activeSlot;
        Config stock = slot == 1 ? this.primaryStock : slot == 2 ? this.secondaryStock : null;
        if (stock != null && stock.enabled) {
            String name = stock.name;
            if (!(name == null || name.contains("none") || "stock-bump".equals(stock.name))) {
                return 1;
            }
        }
        return 0;
    }

    /** 0 standing, 1 crouching, 2 prone. */
    public final int getStanceId() {
        return "\u8e72".equals(posture) ? 1 : "\u8db4".equals(posture) ? 2 : 0;
    }

    public final boolean isSixX() {
        String magnification = this.scopeMagnification;
        return magnification != null && magnification.equals("6x");
    }

    public final boolean isEightX() {
        String magnification = this.scopeMagnification;
        return magnification != null && magnification.equals("8x");
    }

    public final void refresh() {
        RecoilController recoilController;
        ControllerHolder holder = this.holder;
        if (holder != null && (recoilController = holder.controller.recoilWorker) != null) {
            recoilController.reloadPattern();
        }
    }

    public final void updateAttachmentSummary() {
        int slot = this.activeSlot;
        Config muzzle;
        Config grip;
        Config stock;
        if (slot == 1) {
            muzzle = this.primaryMuzzle;
            grip = this.primaryGrip;
            stock = this.primaryStock;
        } else if (slot == 2) {
            muzzle = this.secondaryMuzzle;
            grip = this.secondaryGrip;
            stock = this.secondaryStock;
        } else {
            muzzle = null;
            grip = null;
            stock = null;
        }
        StringBuilder sb = new StringBuilder();
        if (muzzle != null && muzzle.enabled && !muzzle.placeholder.equals("\u65e0")) {
            sb.append(muzzle.placeholder);
        }
        if (grip != null && grip.enabled && !grip.placeholder.equals("\u65e0")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(grip.placeholder);
        }
        if (stock != null && stock.enabled && !stock.placeholder.equals("\u65e0")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(stock.placeholder);
        }
        this.attachmentSummary = sb.toString();
    }

    public final void saveScopeFlags() {
        int slot = this.activeSlot;
        ScopeState flags;
        if (slot == 1) {
            flags = this.primaryFlags;
        } else if (slot == 2) {
            flags = this.secondaryFlags;
        } else {
            flags = null;
        }
        if (flags != null) {
            flags.enabled = this.scope6xEnabled;
            flags.active = this.scope8xEnabled;
            flags.visible = this.tacticalEnabled;
        }
    }

    public final void applyAttachments(Config primaryMuzzle, Config secondaryMuzzle, Config primaryGrip, Config secondaryGrip, Config primaryStock, Config secondaryStock) {
        if (primaryMuzzle.level == 1) {
            this.primaryMuzzle = primaryMuzzle;
        }
        if (primaryGrip.level == 1) {
            this.primaryGrip = primaryGrip;
        }
        if (primaryStock.level == 1) {
            this.primaryStock = primaryStock;
        }
        if (secondaryMuzzle.level == 1) {
            this.secondaryMuzzle = secondaryMuzzle;
        }
        if (secondaryGrip.level == 1) {
            this.secondaryGrip = secondaryGrip;
        }
        if (secondaryStock.level == 1) {
            this.secondaryStock = secondaryStock;
        }
        updateAttachmentSummary();
        pushToView();
        refresh();
    }

    public final void updatePosture(boolean crouching, boolean prone) {
        if (crouching) {
            this.posture = "\u8e72";
        } else if (prone) {
            this.posture = "\u8db4";
        } else {
            this.posture = "\u7ad9\u7acb";
        }
        pushToView();
        refresh();
    }

    public final void updateScope(ScopeResult scopeResult) {
        this.scopeMagnification = scopeResult.valid ? scopeResult.name : null;
        pushToView();
        refresh();
    }

    public final void setSlotWeapon(int slot, String name) {
        ScopeState flags;
        if (slot == 1) {
            flags = this.primaryFlags;
        } else if (slot == 2) {
            flags = this.secondaryFlags;
        } else {
            flags = null;
        }
        if (slot == 1) {
            this.primaryKey = name;
        } else if (slot == 2) {
            this.secondaryKey = name;
        }
        // a newly detected weapon resets its scope flags and attachments
        if (flags != null && !name.isEmpty() && !name.equals("unknown") && !name.equals(flags.lastName)) {
            flags.enabled = true;
            flags.active = true;
            flags.visible = true;
            flags.lastName = name;
            if (slot == 1) {
                this.primaryMuzzle = null;
                this.primaryGrip = null;
                this.primaryStock = null;
                return;
            }
            if (slot == 2) {
                this.secondaryMuzzle = null;
                this.secondaryGrip = null;
                this.secondaryStock = null;
            }
        }
    }

    public final void pushToView() {
        String posture = this.posture;
        RecoilBarView view = this.view;
        view.setPosture(posture);
        String weaponKey = this.weaponKey;
        view.setWeaponName(weaponKey == null ? null : attachment.vision.WeaponNames.lookupWeaponName(weaponKey));
        boolean scoped = this.scoped;
        String magnification = this.scopeMagnification;
        view.post(new ViewRefreshTask(view, scoped, magnification));
        view.setAttachments(this.attachmentSummary);
    }
}

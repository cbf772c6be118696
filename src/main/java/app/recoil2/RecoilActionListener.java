package app.recoil2;

import java.util.ArrayList;

import app.config.RemoteConfig;

/**
 * RecoilActionListener — the loadout a quick-adjust overlay edits: the weapon, its curve selectors
 * (grip, scope slot, muzzle, stock, stance, in CurveTables.findCurve order), the raw scope id and
 * the names shown, with the exported pattern and the manager that opened it.
 */
public final class RecoilActionListener {
    public final RecoilManager controller;
    public final RemoteConfig config;
    public final int weaponIndex;
    public final int magnification;
    public final int stance;
    public final int posture;
    public final int bulletLevel;
    public final int fireMode;
    public final String weaponId;
    public final int scopeIndex;
    public final String weaponName;
    public final String scopeName;
    public final ArrayList<String> attachments;
    public final String scopeKey;

    public RecoilActionListener(RecoilManager controller, RemoteConfig config, int weaponIndex, int magnification,
                                int stance, int posture, int bulletLevel, int fireMode, String weaponId, int scopeIndex,
                                String weaponName, String scopeName, ArrayList<String> attachments, String scopeKey) {
        this.controller = controller;
        this.config = config;
        this.weaponIndex = weaponIndex;
        this.magnification = magnification;
        this.stance = stance;
        this.posture = posture;
        this.bulletLevel = bulletLevel;
        this.fireMode = fireMode;
        this.weaponId = weaponId;
        this.scopeIndex = scopeIndex;
        this.weaponName = weaponName;
        this.scopeName = scopeName;
        this.attachments = attachments;
        this.scopeKey = scopeKey;
    }
}

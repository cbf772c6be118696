package app.recoil2;

import app.config.RemoteConfig;

/**
 * GraphActionHandler — the close/save listener of one PUBG pattern editor session: the recoil
 * manager it edits for, the config being edited and which curve (weapon, scope, group, variant,
 * stance, mode) the editor shows.
 */
public final class GraphActionHandler implements OnEditorActionListener {
    public final RecoilManager session;
    public final RemoteConfig config;
    public final int weaponKey;
    public final int scopeId;
    public final int patternGroup;
    public final int scopeIndex;
    public final int patternVariant;
    public final int patternStance;
    public final int patternMode;

    public GraphActionHandler(RecoilManager session, RemoteConfig config, int weaponKey, int scopeId, int patternGroup,
            int scopeIndex, int patternVariant, int patternStance, int patternMode) {
        this.session = session;
        this.config = config;
        this.weaponKey = weaponKey;
        this.scopeId = scopeId;
        this.patternGroup = patternGroup;
        this.scopeIndex = scopeIndex;
        this.patternVariant = patternVariant;
        this.patternStance = patternStance;
        this.patternMode = patternMode;
    }
}

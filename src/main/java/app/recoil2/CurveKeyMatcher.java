package app.recoil2;

import java.util.function.Predicate;

import app.config.CurveData;

/** CurveKeyMatcher — matches the override curve of one loadout: scope, stance, posture, bullets and fire mode. */
public final class CurveKeyMatcher implements Predicate<CurveData> {
    public final int magnification;
    public final int stance;
    public final int posture;
    public final int bulletLevel;
    public final int fireMode;

    public CurveKeyMatcher(int magnification, int stance, int posture, int bulletLevel, int fireMode) {
        this.magnification = magnification;
        this.stance = stance;
        this.posture = posture;
        this.bulletLevel = bulletLevel;
        this.fireMode = fireMode;
    }

    @Override
    public final boolean test(CurveData curve) {
        return curve.scope == magnification && curve.min == stance && curve.max == posture
                && curve.step == bulletLevel && curve.count == fireMode;
    }
}

package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import app.core.LayoutBehavior;
import app.core.RecoilModuleTask;
import settings.SampleData;
import settings.SensitivitySettings;

/** The recoil/sensitivity data model and its BinaryWriter / LayoutBehavior round trip. */
public class RecoilDataModelTest {

    static RemoteConfig sample() {
        RemoteConfig config = new RemoteConfig();
        config.appName = "pubg";
        config.baseScale = 120;
        CurveData curve = new CurveData(1, 3, 1, 2, 5, List.of(new double[] {0.0, 1.5}, new double[] {300.0, -2.25}));
        config.getGroup(22).curves.add(curve);
        config.getGroup(22).scopeMapFor(3).put("compensatorMuzzle", 0.8);
        return config;
    }

    @Test
    public void remoteConfigSurvivesSerializeAndParse() {
        RemoteConfig back = RemoteConfig.parse(LayoutBehavior.readTag(RCConfigManager.serializeConfig(sample())));
        assertEquals("pubg", back.appName);
        assertEquals("", back.channel);
        assertEquals(120, back.baseScale);
        assertArrayEquals(new int[] {100, 50, 30, 22, 14, 12, 10}, back.thresholds);
        assertEquals(67, back.groups.size());
        CurveData curve = back.getGroup(22).findCurve(1, 3, 1, 2, 5);
        assertArrayEquals(new double[] {300.0, -2.25}, curve.points.get(1), 0.0);
        assertEquals(11, back.getGroup(22).scopeMaps.size());
        assertEquals(0.8, back.getGroup(22).scopeMapFor(3).get("compensatorMuzzle"), 0.0);
        assertNull(back.getGroup(67));
    }

    @Test
    public void scalesRescaleTheCurvesTheyGovern() {
        RemoteConfig config = sample();
        RemoteConfig copy = config.copy();
        config.setBaseScale(180);
        assertEquals(2.25, config.getGroup(22).curves.get(0).points.get(0)[1], 1e-9);
        assertEquals(1.5, copy.getGroup(22).curves.get(0).points.get(0)[1], 0.0);
        config.setThreshold(3, 44);
        assertEquals(44, config.thresholds[3]);
        assertEquals(1.125, config.getGroup(22).curves.get(0).points.get(0)[1], 1e-9);
        config.setThreshold(9, 44);
        config.setBaseScale(0);
        assertEquals(180, config.baseScale);
    }

    @Test
    public void sensitivitySettingsRoundTripAndRescale() {
        SensitivitySettings settings = new SensitivitySettings();
        settings.profileName = "mine";
        settings.curves.get("scoped").add(new double[] {10.0, 4.0});
        settings.scopeCurves.get("unscoped").put("prone", 0.5);
        settings.setSensitivity(150);
        settings.setScopeSensitivity(1, 300);
        SensitivitySettings back = settings.roundTrip();
        assertEquals("mine", back.profileName);
        assertEquals(150, back.sensitivity);
        assertArrayEquals(new int[] {100, 300}, back.scopeSensitivity);
        assertArrayEquals(new double[] {10.0, 2.0}, back.curves.get("scoped").get(1), 1e-9);
        assertEquals(0.5, back.scopeCurves.get("unscoped").get("prone"), 0.0);
        assertEquals("unscoped", SensitivitySettings.scopeName(5));
        assertEquals(4.0, ((double[]) SampleData.scaleCurve(back.curves.get("scoped"), 2.0).get(1))[1], 1e-9);
    }

    @Test
    public void weaponTableAndAttachmentMultiplier() {
        assertEquals(22, WeaponTable.indexOfWeapon("m416"));
        assertEquals(66, WeaponTable.indexOfWeapon("mg_97"));
        assertEquals(-1, WeaponTable.indexOfWeapon("nope"));
        Map<String, Double> map = new HashMap<>(Map.of("compensatorMuzzle", 0.8, "crouch", 0.5, "verticalGrip", 0.9));
        assertEquals(0.36, RecoilModuleTask.computeMultiplier(map, 1, 1, 0, 1), 1e-9);
        assertEquals(1.0, RecoilModuleTask.computeMultiplier(new HashMap<>(), 3, 6, 1, 2), 0.0);
        assertEquals(3, WeaponTable.normalizeSlot(7));
    }
}

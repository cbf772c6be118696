package app.recoil2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

import app.bundle.BundleRegistry;
import app.config.CurveData;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.core.ProfileInstallerHelper;
import app.ui2.RecognitionConfigManager;
import attachment.vision.Config;
import attachment.vision.ScopeResult;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import moe.heroman.eventtest.shellprocess.TouchService;

/** The PUBG recognition cycle on a captured screen, the scope-exit watcher, the loadout state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionCycleTest {
    private RecoilManager manager;
    private Bitmap screen;

    @Before
    public void setUp() throws Exception {
        RecoilTestSupport.reset();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(2400);
        display.setRealHeight(1080);
        display.setRotation(1);
        screen = Bitmap.createBitmap(2400, 1080, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.rgb(30, 30, 30));
        TouchService.instance.screen = screen;
        // an m416 pattern in the signed-in account's active RC config
        RemoteConfig pattern = new RemoteConfig();
        pattern.getGroup(WeaponTable.indexOfWeapon("m416")).curves.add(new CurveData(0, 0, 0, 0, 0,
                Arrays.asList(new double[] {0, 100}, new double[] {5000, 100})));
        HashMap<String, Float> scopes = new HashMap<>();
        scopes.put("no_scope", 1f);
        NativeAuth.commitPattern(RCConfigManager.serializeConfig(pattern), RCConfigManager.encodeFloat(1f),
                RCConfigManager.serializeScopes(scopes), "g1", "mine", "com.tencent.ig", false, 1, 1, 1, 1);
        BundleRegistry.getInstance().setActiveBundle("com.tencent.ig");
        RecoilTestSupport.settle();
        manager = ((PubgPlugin) BundleRegistry.getInstance().bundles.get(1)).controller;
        // just behind the licence checks that refuse the activations
        RCConfigManager rc = RCConfigManager.getInstance();
        rc.activeConfigId = rc.boundConfigId = "g1";
        rc.boundUserId = "com.tencent.ig";
        rc.token = new PatternToken();
        RecognitionConfigManager.getInstance().token = RecoilTestSupport.regions(
                "WEAPON_1", new int[] {1000, 760, 370, 116}, "WEAPON_2", new int[] {1500, 760, 370, 116},
                "SCOPE", new int[] {1700, 200, 220, 220}, "GRIP_1", new int[] {900, 300, 130, 130},
                "CROUCH", new int[] {200, 900, 100, 100}, "PRONE", new int[] {400, 900, 100, 100},
                "SCOPE_TOGGLE", new int[] {1700, 500, 100, 100});
    }

    @After
    public void tearDown() {
        RecoilTestSupport.reset();
        TouchService.instance.screen = null;
    }

    private void draw(String asset, int x, int y) throws Exception {
        new Canvas(screen).drawBitmap(BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getAssets().open(asset)), x, y, null);
    }

    /** Black and white stripes: a region whose brightness spread is far above 44. */
    private void stripes(int x, int y, int w, int h) {
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        for (int i = 0; i < w; i += 10) {
            new Canvas(screen).drawRect(x + i, y, x + i + 5, y + h, white);
        }
    }

    /** Runs what the recognition thread has queued by now (a cycle posted first). */
    private void awaitRecognition(boolean newCycle) throws Exception {
        if (newCycle) {
            manager.schedulePolling();
        }
        CountDownLatch done = new CountDownLatch(1);
        new Handler(manager.processingThread.getLooper()).post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        RecoilTestSupport.settle();
    }

    @Test
    public void cycleReadsTheLoadoutFromTheScreenShowsItAndLoadsItsCurve() throws Exception {
        Paint yellow = new Paint();
        yellow.setColor(Color.rgb(255, 200, 0));
        new Canvas(screen).drawRect(1000, 760, 1025, 785, yellow);
        draw("weapon_assets/6_m416.png", 1150, 800);
        draw("scope_templates/4x_template.png", 1760, 260);
        draw("grip_templates/grip-angled.png", 920, 330);
        stripes(200, 900, 100, 100);
        RecoilBarView bar = manager.overlayView;
        RuntimeEnvironment.getApplication().getSystemService(WindowManager.class)
                .addView(bar, new WindowManager.LayoutParams());
        assertNull(manager.recoilWorker.baseCurve);

        awaitRecognition(true);
        AttachmentTracker tracker = manager.magnifierState;
        assertEquals("m416", tracker.weaponKey);
        assertEquals(1, tracker.activeSlot);
        assertEquals("unknown", tracker.secondaryKey);
        assertEquals("4x", tracker.scopeMagnification);
        assertEquals("grip-angled", tracker.primaryGrip.name);
        assertEquals("直角前握把", tracker.attachmentSummary);
        assertEquals("蹲", tracker.posture);
        assertNotNull(manager.recoilWorker.baseCurve);
        assertEquals("M416", bar.weaponName);
        assertEquals("直角前握把", bar.attachments);
        assertEquals("蹲", bar.posture);
        assertEquals("4x", bar.scopeType);
    }

    @Test
    public void openScopeEndsWhenTheAimButtonShowsReleased() throws Exception {
        stripes(1700, 500, 50, 100);
        manager.setRecoilActive(true);
        assertTrue(manager.magnifierState.scoped);
        manager.setRecoilActive(false);
        assertTrue(manager.hideScheduled);
        awaitRecognition(false);
        assertFalse(manager.magnifierState.scoped);
        assertFalse(manager.hideScheduled);

        stripes(1750, 500, 50, 100);
        manager.setRecoilActive(true);
        manager.setRecoilActive(false);
        awaitRecognition(false);
        assertTrue(manager.magnifierState.scoped);
        assertTrue(manager.hideScheduled);
    }

    @Test
    public void loadoutStateGivesTheCurveSelectors() {
        AttachmentTracker tracker = manager.magnifierState;
        tracker.activeSlot = 1;
        Config muzzle = new Config();
        muzzle.enabled = true;
        muzzle.level = 1;
        muzzle.label = "suppressor";
        muzzle.placeholder = "消音器";
        Config miss = new Config();
        miss.level = 2;
        miss.placeholder = "无";
        tracker.applyAttachments(muzzle, miss, miss, miss, miss, miss);
        tracker.applyAttachments(miss, miss, miss, miss, miss, miss);
        assertEquals(3, tracker.getMuzzleId());
        assertEquals("消音器", tracker.attachmentSummary);
        tracker.scoped = true;
        tracker.updateScope(new ScopeResult(true, "6x"));
        tracker.scope6xEnabled = false;
        assertEquals(7, tracker.getScopeId());
        tracker.updateScope(new ScopeResult(false, null));
        assertEquals(1, tracker.getBaseScopeId());
        tracker.setSlotWeapon(1, "akm");
        assertNull(tracker.primaryMuzzle);
    }

    @Test
    public void captureCutsTheLandscapeScreenAndGivesNullWithoutAScreenshot() {
        Bitmap whole = ProfileInstallerHelper.captureScreen();
        assertEquals(2400, whole.getWidth());
        assertEquals(1080, whole.getHeight());
        assertFalse(whole.isMutable());
        assertEquals(130, ProfileInstallerHelper.captureScreenRegion(new Rect(900, 300, 1030, 430)).getWidth());
        TouchService.instance.screen = null;
        assertNull(ProfileInstallerHelper.captureScreenRegion(new Rect(0, 0, 10, 10)));
    }
}

package attachment.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import nu.pattern.OpenCV;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The weapon, attachment and scope recognizers against the shipped templates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisionRecognitionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        OpenCV.loadLocally();
        TemplateMatcher.tierIndex = AttachmentRecognizer.thresholdIndex = ScopeRecognizer.thresholdIndex = 2;
        TemplateMatcher.loadTemplates(context.getAssets());
        AttachmentRecognizer.loadTemplates(context.getAssets());
    }

    /** A dark w x h image with the template asset drawn at x, y in the given colour (null: none). */
    static Bitmap image(int w, int h, String asset, int x, int y, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 30, 30));
        if (asset != null) {
            Bitmap icon = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset));
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(icon, x, y, paint);
        }
        return bitmap;
    }

    /** A 370 x 116 weapon slot with the weapon's template and a yellow selection marker of markerPx pixels. */
    static Mat slot(String weapon, int markerPx) throws Exception {
        Bitmap bitmap = image(370, 116, weapon != null ? "weapon_assets/" + weapon + ".png" : null, 150, 40, Color.WHITE);
        Paint yellow = new Paint();
        yellow.setColor(Color.rgb(255, 200, 0));
        new Canvas(bitmap).drawRect(0, 0, 25, markerPx / 25f, yellow);
        Mat rgba = new Mat();
        Mat bgr = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);
        return bgr;
    }

    @Test
    public void weaponInTheSelectedSlotIsRecognizedAndFollowsAWeaponChange() throws Exception {
        WeaponRecognizer recognizer = new WeaponRecognizer("slot1");
        MatchResult2 result = recognizer.detectWeapon(slot("6_m416", 625));
        assertEquals(6, result.weaponIndex);
        assertTrue(result.found);
        result = recognizer.detectWeapon(slot("6_m416", 0));
        assertEquals(6, result.weaponIndex);
        assertFalse(result.found);
        assertEquals(15, recognizer.detectWeapon(slot("15_akm", 625)).weaponIndex);
        MatchResult2 empty = new WeaponRecognizer("slot2").detectWeapon(slot(null, 625));
        assertEquals(-1, empty.weaponIndex);
        assertTrue(empty.found);
    }

    @Test
    public void selectionMarkerNeedsTheEnterCountButStaysDownToTheKeepCount() throws Exception {
        WeaponRecognizer recognizer = new WeaponRecognizer("slot1");
        assertFalse(recognizer.detectWeapon(slot("6_m416", 125)).found);
        assertTrue(recognizer.detectWeapon(slot("6_m416", 150)).found);
        assertTrue(recognizer.detectWeapon(slot("6_m416", 125)).found);
        assertFalse(recognizer.detectWeapon(slot("6_m416", 75)).found);
    }

    @Test
    public void attachmentIconIsNamedFromItsTemplateAndABlankSlotIsNone() throws Exception {
        Config grip = AttachmentRecognizer.recognizeAttachment(image(130, 130, "grip_templates/grip-angled.png", 20, 30,
                Color.WHITE), 2, AttachmentRecognizer.gripTemplates);
        assertTrue(grip.enabled);
        assertEquals(1, grip.level);
        assertEquals("grip-angled", grip.name);
        assertEquals("直角前握把", grip.placeholder);
        Config muzzle = AttachmentRecognizer.recognizeAttachment(image(130, 130,
                "muzzle_templates/muzzle-suppressor-rifle.png", 50, 10, Color.WHITE), 1, AttachmentRecognizer.muzzleTemplates);
        assertEquals("suppressor", muzzle.label);
        assertEquals("消音器", muzzle.placeholder);
        Config blank = AttachmentRecognizer.recognizeAttachment(image(130, 130, null, 0, 0, 0), 3,
                AttachmentRecognizer.stockTemplates);
        assertEquals(2, blank.level);
        assertEquals("无", blank.placeholder);
        assertEquals(3, AttachmentRecognizer.recognizeAttachment(image(130, 130, null, 0, 0, 0), 3, null).level);
    }

    @Test
    public void inventoryEdgeAndPerGunSlotRules() {
        Bitmap screen = Bitmap.createBitmap(2400, 1080, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.rgb(30, 30, 30));
        assertTrue(AttachmentRecognizer.hasDarkEdges(screen));
        screen.eraseColor(Color.rgb(200, 200, 200));
        assertFalse(AttachmentRecognizer.hasDarkEdges(screen));
        screen.eraseColor(Color.rgb(60, 40, 0));
        assertFalse(AttachmentRecognizer.hasDarkEdges(screen));
        assertFalse(AttachmentRecognizer.supportsSlot(2, "mk12"));
        assertTrue(AttachmentRecognizer.supportsSlot(1, "mk12"));
        assertTrue(AttachmentRecognizer.supportsSlot(1, "xyz"));
        assertFalse(AttachmentRecognizer.supportsSlot(0, "unknown"));
    }

    @Test
    public void scopeReticleIsRecognizedByItsKeyAndABlankViewIsNot() throws Exception {
        ScopeResult scope = ScopeRecognizer.recognizeScope(context, image(220, 220, "scope_templates/4x_template.png", 60, 70,
                Color.WHITE));
        assertTrue(scope.valid);
        assertEquals("4x", scope.name);
        ScopeResult none = ScopeRecognizer.recognizeScope(context, image(220, 220, null, 0, 0, 0));
        assertFalse(none.valid);
        assertNull(none.name);
        // frame and templates share one grey conversion: an orange reticle is bright enough
        assertEquals("red_dot", ScopeRecognizer.recognizeScope(context, image(220, 220,
                "scope_templates/red_dot_template.png", 10, 100, Color.rgb(255, 160, 0))).name);
    }
}

package app.overlay3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.core.LayoutBehavior;
import app.overlay.FloatingMenuView;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.recoil2.RecoilTestSupport;
import app.ui2.AttachmentSlot;
import app.ui2.DraggableLayout;
import app.ui2.EditorNode;
import app.ui2.RecognitionConfigManager;
import eventauth.JsonValue;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

/** The general recognition-region editor and its config panel, opened from the ball menu. */
@RunWith(RobolectricTestRunner.class)
public class GeneralRecognitionEditorTest {
    private OverlayController controller;

    @Before
    public void setUp() throws Exception {
        RecoilTestSupport.reset();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(2400);
        display.setRealHeight(1080);
        display.setRotation(1);
        ArrayList<DPadButton> nodes = new ArrayList<>();
        nodes.add(new DPadButton(ButtonAction.CROUCH, 300, 300, 50));
        nodes.add(new DPadButton(ButtonAction.PRONE, 600, 300, 50));
        NativeAuth.commitRecognition(GeneralRecognitionConfigManager.encodeNodes(nodes), "g1", "Mine", "acct", false,
                1, 1, 1, 1);
        ArrayList<EditorNode> pubg = new ArrayList<>(); // a PUBG layout in the same store
        pubg.add(RecognitionConfigManager.createNode(AttachmentSlot.SCOPE, 300, 300, 50));
        NativeAuth.commitRecognition(RecognitionConfigManager.serializeNodes(pubg), "p1", "Pubg", "acct", false,
                1, 1, 1, 1);
        GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
        manager.prefs.edit().putString("active_general_recognition_config_acct", "g1").commit();
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        controller = service.controller;
        BundleRegistry.getInstance().setActiveBundle("acct");
        RecoilTestSupport.settle();
        // just behind the licence check that refuses the activation
        manager.token = RecoilTestSupport.regions();
        SettingsStore.getInstance().prefs.edit().putBoolean("general_recognition_enabled", true).commit();
        controller.settingsMenu = new FloatingMenuView(new ContextThemeWrapper(service, 2131886632));
        controller.settingsMenu.setMenuItemContext(new OverlayViewHandler(controller, 1));
    }

    @After
    public void tearDown() {
        RecoilTestSupport.reset();
    }

    private GraphEditorView openEditor() throws Exception {
        ViewGroup items = (ViewGroup) controller.settingsMenu.getChildAt(0);
        String title = controller.service.getString(2131820703);
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) items.getChildAt(i);
            if (title.equals(((TextView) item.getChildAt(1)).getText().toString())) {
                item.performClick();
            }
        }
        RecoilTestSupport.settle();
        return window(GraphEditorView.class);
    }

    private <T extends View> T window(Class<T> type) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(controller.windowManager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Whether the overlay's toast shows message or has it queued. */
    private boolean toasted(String message) {
        TextView shown = window(TextView.class);
        return controller.toastQueue.contains(message) || shown != null && message.equals(shown.getText().toString());
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void editorShowsTheActiveLayoutMovesANodeAndTheToolbarAndSaves() throws Exception {
        GraphEditorView editor = openEditor();
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.GENERAL_RECOGNITION_CONTROL));
        NodeGraphView canvas = editor.canvasView;
        canvas.layout(0, 0, 2400, 1080);
        assertEquals(2, canvas.nodes.size());
        canvas.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 610, 290));
        assertEquals(1, canvas.selectedIndex);
        canvas.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 660, 330));
        canvas.onTouchEvent(touch(MotionEvent.ACTION_UP, 660, 330));
        DPadButton prone = (DPadButton) canvas.nodes.get(1);
        assertEquals(650, prone.centerX, 0.01);
        assertEquals(340, prone.centerY, 0.01);
        DraggableLayout panel = (DraggableLayout) editor.historyManager.getParent();
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 105, 5));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 155, 25));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        assertEquals(Gravity.NO_GRAVITY, params.gravity);
        assertEquals(panel.startLeftMargin + 50, params.leftMargin);
        assertEquals(panel.startTopMargin + 20, params.topMargin);

        ((ViewGroup) editor.historyManager).getChildAt(3).performClick();
        RecoilTestSupport.settle();
        JsonValue saved = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15, NativeAuth.getRecognition("acct", "g1")))
                .get(1);
        assertEquals("PRONE", saved.getString(78, null));
        assertEquals(650, saved.getInt(3, 0));
        assertEquals(340, saved.getInt(4, 0));
    }

    @Test
    public void withRecognitionSwitchedOffTheEditorStaysClosedAndSaysWhy() throws Exception {
        SettingsStore.getInstance().prefs.edit().putBoolean("general_recognition_enabled", false).commit();
        openEditor();
        assertFalse(controller.overlayManager.visibleSet.contains(OverlayType.GENERAL_RECOGNITION_CONTROL));
        assertTrue(toasted(controller.service.getString(2131820707)));
    }

    @Test
    public void configPanelAddsAPersonalLayout() throws Exception {
        GraphEditorView editor = openEditor();
        ((ViewGroup) editor.historyManager).getChildAt(0).performClick();
        RecoilTestSupport.settle();
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.GENERAL_RECOGNITION_CONFIG));
        BundlePickerView panel = window(BundlePickerView.class);
        panel.officialList.getChildAt(1).performClick();
        assertEquals(1, panel.bundleList.getChildCount());
        assertEquals("g1", panel.selectedBundle.guid);

        ((ViewGroup) panel.fabContainer).getChildAt(0).performClick();
        RecoilTestSupport.settle();
        NativeAuth.ConfigSummary[] configs = NativeAuth.listConfigs(NativeAuth.RECOGNITION, "acct");
        assertEquals(3, configs.length);
        assertEquals(controller.service.getString(2131820704) + " 1", configs[2].name);
        assertEquals(2, panel.bundleList.getChildCount());
        // with the default regions
        List<JsonValue> regions = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15,
                NativeAuth.getRecognition("acct", configs[2].guid)));
        assertEquals(3, regions.size());
        // in the PUBG default square at (1340.4, 511.9), side 45.36: its centre, its side as the diameter
        assertEquals("SCOPE_TOGGLE", regions.get(2).getString(78, null));
        assertEquals(1363, regions.get(2).getInt(3, 0));
        assertEquals(535, regions.get(2).getInt(4, 0));
        assertEquals(45, regions.get(2).getInt(7, 0));
    }
}

package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.lang.reflect.Field;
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

import app.bundle.BundleRegistry;
import app.core.LayoutBehavior;
import app.overlay.FloatingMenuView;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.recoil2.RecoilTestSupport;
import eventauth.JsonValue;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.LicenceServer;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.RecognitionToken;
import moe.heroman.eventtest.floatingservice.FloatingService;

/** The PUBG recognition-region editor and its config panel, opened from the ball menu. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionEditorTest {
    private OverlayController controller;
    private RecognitionConfigManager manager;

    @Before
    public void setUp() throws Exception {
        RecoilTestSupport.reset();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(2400);
        display.setRealHeight(1080);
        display.setRotation(1);
        ArrayList<EditorNode> nodes = new ArrayList<>();
        nodes.add(RecognitionConfigManager.createNode(AttachmentSlot.STOCK_1, 100, 100, 60));
        nodes.add(RecognitionConfigManager.createNode(AttachmentSlot.STOCK_2, 100, 300, 60));
        nodes.add(RecognitionConfigManager.createNode(AttachmentSlot.GRIP_1, 300, 100, 60));
        NativeAuth.commitRecognition(RecognitionConfigManager.serializeNodes(nodes), "r1", "Mine", "com.tencent.ig", false,
                1, 1, 1, 1);
        manager = RecognitionConfigManager.getInstance();
        manager.prefs.edit().putString("active_recognition_config_com.tencent.ig", "r1").commit();
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        controller = service.controller;
        BundleRegistry.getInstance().setActiveBundle("com.tencent.ig");
        RecoilTestSupport.settle();
        // just behind the licence check that refuses the activation: the token it grants for r1
        manager.token = RecoilTestSupport.regions("STOCK_1", new int[] {100, 100, 60, 60});
        for (String[] field : new String[][] {{"ns", "com.tencent.ig"}, {"guid", "r1"}}) {
            Field f = RecognitionToken.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(manager.token, field[1]);
        }
        controller.settingsMenu = new FloatingMenuView(new ContextThemeWrapper(service, 2131886632));
        controller.settingsMenu.setMenuItemContext(new OverlayViewHandler(controller, 1));
    }

    @After
    public void tearDown() {
        RecoilTestSupport.reset();
    }

    private RecognitionToolbar openEditor() throws Exception {
        ViewGroup items = (ViewGroup) controller.settingsMenu.getChildAt(0);
        String title = controller.service.getString(R.string.menu_pubg_recognition);
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) items.getChildAt(i);
            if (title.equals(((TextView) item.getChildAt(1)).getText().toString())) {
                item.performClick();
            }
        }
        RecoilTestSupport.settle();
        return window(RecognitionToolbar.class);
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

    private static EditorNode node(List<EditorNode> nodes, AttachmentSlot slot) {
        for (EditorNode n : nodes) {
            if (n.type == slot) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void editorShowsTheActiveLayoutMovesGroupsAndSavesANewVersion() throws Exception {
        RecognitionToolbar toolbar = openEditor();
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.PUBG_RECOGNITION_CONTROL));
        NodeEditorView editor = toolbar.recognitionView;
        editor.layout(0, 0, 2400, 1080);
        assertEquals(3, editor.nodes.size());
        EditorNode stock1 = node(editor.nodes, AttachmentSlot.STOCK_1);
        EditorNode stock2 = node(editor.nodes, AttachmentSlot.STOCK_2);
        EditorNode grip1 = node(editor.nodes, AttachmentSlot.GRIP_1);
        float stockX = stock1.x, stockY = stock1.y, gripY = grip1.y, stock2X = stock2.x;
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, stockX + 30, stockY + 30));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, stockX + 40, stockY + 50));
        editor.onTouchEvent(touch(MotionEvent.ACTION_UP, stockX + 40, stockY + 50));
        assertEquals(stockY + 20, stock1.y, 0.01);
        assertEquals(gripY + 20, grip1.y, 0.01);
        assertEquals(stock2X + 10, stock2.x, 0.01);
        DirectionPad pad = toolbar.toolbarButtons;
        pad.layout(0, 0, pad.width, pad.height);
        pad.onTouchEvent(touch(MotionEvent.ACTION_DOWN, pad.upRect.centerX(), pad.upRect.centerY()));
        pad.onTouchEvent(touch(MotionEvent.ACTION_UP, pad.upRect.centerX(), pad.upRect.centerY()));
        assertEquals(stockY + 19, grip1.y, 0.01);

        ((ViewGroup) toolbar.toolbarMenu).getChildAt(3).performClick();
        RecoilTestSupport.settle();
        long handle = NativeAuth.getRecognition("com.tencent.ig", "r1");
        List<JsonValue> saved = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15, handle));
        JsonValue savedStock = saved.get(0);
        assertEquals("STOCK_1", savedStock.getString(78, null));
        assertEquals(Math.round(stockY + 19), savedStock.getInt(4, 0));
        // the region the recognition cycle captures for the stock follows the save
        Rect region = manager.getSlotRect(AttachmentSlot.STOCK_1);
        assertEquals(Math.round(stockX + 10), region.left);
        assertEquals(Math.round(stockY + 19), region.top);
    }

    @Test
    public void resetShowsTheDefaultLayout() throws Exception {
        RecognitionToolbar toolbar = openEditor();
        ((ViewGroup) toolbar.toolbarMenu).getChildAt(2).performClick();
        RecoilTestSupport.settle();
        assertEquals(15, toolbar.recognitionView.nodes.size());
    }

    @Test
    public void withTheActivationRefusedTheEditorSaysTheRegionsCouldNotBeLoaded() throws Exception {
        manager.token = null; // as the licence leaves it
        openEditor();
        assertTrue(toasted("加载识别区域失败"));
    }

    @Test
    public void configPanelListsThePersonalLayoutsAndAddsOneWithTheDefaultRegions() throws Exception {
        ((ViewGroup) openEditor().toolbarMenu).getChildAt(0).performClick();
        RecoilTestSupport.settle();
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.PUBG_RECOGNITION_CONFIG));
        ConfigDialog panel = window(ConfigDialog.class);
        panel.leftList.getChildAt(1).performClick();
        assertEquals(1, panel.rightList.getChildCount());
        assertEquals("r1", panel.selectedBundle.guid);

        ((ViewGroup) panel.personalButton).getChildAt(1).performClick();
        RecoilTestSupport.settle();
        NativeAuth.ConfigSummary[] configs = NativeAuth.listConfigs(NativeAuth.RECOGNITION, "com.tencent.ig");
        assertEquals(2, configs.length);
        long handle = NativeAuth.getRecognition("com.tencent.ig", configs[1].guid);
        assertEquals(15, LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15, handle)).size());
        panel.rightList.getChildAt(1).performClick();
        RecoilTestSupport.settle();
        // selecting it asks the licence, which refuses: the user is told
        assertTrue(toasted(LicenceServer.REFUSED));
    }
}

package app.overlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import moe.heroman.eventtest.shellprocess.TouchService;
import input.keys.PointerOverlay;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.action.BaseAction;
import app.action.ContainerWidget;
import app.action.ContinuousTapItem;
import app.bridge.EventDispatcher;
import app.overlay2.OverlayController;
import app.overlay2.OverlayErrorHandler;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.ui2.DispatchHolder;
import androidx.appcompat.view.ContextThemeWrapper;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MappingEditorTest {
    OverlayController controller;

    static ContinuousTapItem tap(int x, int y) {
        ContinuousTapItem t = new ContinuousTapItem();
        t.position = new Point(x, y);
        return t;
    }

    void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            MappingConfigManager.getInstance().executor.submit(() -> {}).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        MappingConfigManager.instance = null;
        OverlayWindowManager.instance = null;
        DispatchHolder.windowHolder = null;
        EventDispatcher.instance = null;
        TouchService.handOver(RuntimeEnvironment.getApplication());
        NativeAuth.commitMapping(MappingConfigManager.serialize(Arrays.asList(tap(100, 150), tap(250, 250))),
                "c1", "Main", "b1", false, 1, 1, 3, 470, 320);
        NativeAuth.commitMapping(MappingConfigManager.serialize(new ArrayList<BaseAction>()),
                "c2", "Second", "b1", false, 1, 1, 4, 470, 320);
        MappingConfigManager.getInstance().prefs.edit().putString("active_config_b1", "c1").commit();
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        controller = service.controller;
        // What the session (behind the licence check) sets up: the bundle and the ball menu.
        controller.sessionToken = "b1";
        MappingConfigManager.getInstance().selectBundle("b1", new OverlayErrorHandler(controller, 0, 0));
        controller.settingsMenu = new FloatingMenuView(new ContextThemeWrapper(service, 2131886632));
        controller.settingsMenu.setOnMenuClickListener(controller);
        settle();
    }

    /** Leaves no window, key filter or display of this test's screen to the next test class. */
    @After
    public void tearDown() {
        PointerOverlay.getInstance().pointerView = null;
        DispatchHolder.windowHolder = null;
        EventDispatcher.instance = null;
    }

    void menu(int i) throws Exception {
        ((ViewGroup) controller.settingsMenu.getChildAt(0)).getChildAt(i).performClick();
        settle();
    }

    @Test
    public void menuOpensEditorWithActiveConfigNodes() throws Exception {
        menu(1);
        assertEquals(2, controller.mappingEditor.getNodes().size());
        assertEquals(2, controller.pendingNodes.size());
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_EDITOR));
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_TOOLBAR));
        assertTrue(controller.mappingEditor.isAttached());
    }

    static MotionEvent ev(long t, int action, float x, float y) {
        return MotionEvent.obtain(0, t, action, x, y, 0);
    }

    @Test
    public void canvasAddsMovesAndDeletesNodes() throws Exception {
        menu(1);
        MindMapView view = controller.mappingEditor.graphView;
        view.dispatchTouchEvent(ev(0, MotionEvent.ACTION_DOWN, 350, 100));
        view.dispatchTouchEvent(ev(50, MotionEvent.ACTION_UP, 350, 100));
        view.dispatchTouchEvent(ev(150, MotionEvent.ACTION_DOWN, 350, 100));
        view.dispatchTouchEvent(ev(200, MotionEvent.ACTION_UP, 350, 100));
        assertEquals(3, view.nodes.size());
        BaseAction added = view.selectedNode;
        assertEquals(new Point(350, 100), added.position);
        view.dispatchTouchEvent(ev(1000, MotionEvent.ACTION_DOWN, 350, 100));
        view.dispatchTouchEvent(ev(1050, MotionEvent.ACTION_MOVE, 400, 150));
        view.dispatchTouchEvent(ev(1100, MotionEvent.ACTION_UP, 400, 150));
        assertEquals(new Point(400, 150), added.position);
        view.dispatchTouchEvent(ev(2000, MotionEvent.ACTION_DOWN, 355, 105));
        view.dispatchTouchEvent(ev(2050, MotionEvent.ACTION_UP, 355, 105));
        assertEquals(2, view.nodes.size());
        assertFalse(view.nodes.contains(added));
    }

    @Test
    public void keyAndWheelBindToSelectedUnboundNode() throws Exception {
        menu(1);
        MindMapView view = controller.mappingEditor.graphView;
        BaseAction node = view.selectedNode = view.nodes.get(0);
        TouchService.instance.send(new PressEvent(2, KeyEvent.KEYCODE_Q, true), new PressEvent(2, KeyEvent.KEYCODE_Q, false));
        settle();
        assertEquals(KeyEvent.KEYCODE_Q, node.layer);
        BaseAction other = view.selectedNode = view.nodes.get(1);
        TouchService.instance.send(new ScrollEvent(-1));
        settle();
        assertEquals(513, other.layer);
        PointerOverlay.getInstance().enabled = true; // the pointer's left button stays the pointer's
        assertFalse(controller.mappingEditor.accept(new PressEvent(2, 272, false)));
        PointerOverlay.getInstance().enabled = false;
        assertTrue(controller.mappingEditor.accept(new PressEvent(2, 272, false)));
    }

    void toolbar(int i) throws Exception {
        ((ViewGroup) controller.mappingToolbar.getChildAt(0)).getChildAt(i).performClick();
        settle();
    }

    @Test
    public void toolbarAddsResetsLocksAndCancels() throws Exception {
        menu(1);
        KeyInputOverlay editor = controller.mappingEditor;
        BaseAction first = editor.getNodes().get(0);
        toolbar(1);
        assertEquals(3, editor.getNodes().size());
        toolbar(2);
        assertEquals(2, editor.getNodes().size());
        assertNotSame(first, editor.getNodes().get(0));
        assertEquals(first.position, editor.getNodes().get(0).position);
        toolbar(3);
        assertTrue(editor.graphView.locked);
        assertTrue((editor.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals("解锁", ((TextView) controller.mappingToolbar.lockLayout.getChildAt(1)).getText().toString());
        FloatingToolbar bar = controller.mappingToolbar;
        bar.dispatchTouchEvent(ev(0, MotionEvent.ACTION_DOWN, 2, 2)); // pins it where it is
        int x = bar.layoutParams.x;
        bar.dispatchTouchEvent(ev(20, MotionEvent.ACTION_MOVE, 40, 22));
        bar.dispatchTouchEvent(ev(40, MotionEvent.ACTION_MOVE, 60, 42));
        bar.dispatchTouchEvent(ev(60, MotionEvent.ACTION_UP, 60, 42));
        assertEquals(x + 58, bar.layoutParams.x);
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.START, bar.layoutParams.gravity);
        toolbar(0);
        assertFalse(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_EDITOR));
        assertFalse(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_OVERLAY)); // display is off
        assertFalse(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_TOOLBAR));
    }

    static java.util.List<eventauth.JsonValue> stored(String guid) {
        long h = NativeAuth.getMapping("b1", guid);
        try {
            return app.core.LayoutBehavior.readTagList(NativeAuth.getConfigSealed(11, h));
        } finally {
            NativeAuth.releaseConfig(h);
        }
    }

    @Test
    public void saveWritesNewVersionOfPersonalConfig() throws Exception {
        menu(1);
        controller.mappingEditor.getNodes().get(0).position = new Point(111, 222);
        toolbar(4);
        assertEquals(4, MappingConfigManager.getInstance().findConfig("c1").version);
        assertEquals(111, stored("c1").get(0).getInt(3, 0));
        assertEquals(222, stored("c1").get(0).getInt(4, 0));
    }

    @Test
    public void saveOfAVanishedConfigIsReported() throws Exception {
        menu(1);
        MappingConfigManager.getInstance().configs.clear();
        toolbar(4);
        assertEquals("Config not found", controller.toastView.getText().toString());
        assertEquals(3, NativeAuth.listConfigs(NativeAuth.MAPPING, "b1")[0].version);
    }

    @Test
    public void shownMappingStepsAsideWhileEditing() throws Exception {
        controller.overlayEnabled = true;
        controller.refreshMapping();
        settle();
        assertEquals(2, controller.mappingOverlay.nodes.size());
        menu(1);
        assertFalse(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_OVERLAY));
        toolbar(0);
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_OVERLAY));
    }

    @Test
    public void saveCopiesOfficialConfigUnderNewName() throws Exception {
        MappingConfigManager.getInstance().findConfig("c1").official = true;
        menu(1);
        toolbar(4);
        SavedProfile copy = null;
        for (Object o : MappingConfigManager.getInstance().configs) {
            if (((SavedProfile) o).name.equals("Main 1")) copy = (SavedProfile) o;
        }
        assertEquals(2, copy.version);
        assertEquals(2, stored(copy.guid).size());
        assertFalse(copy.official);
    }

    void doubleTap(MindMapView view, float x, float y) {
        view.dispatchTouchEvent(ev(0, MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(ev(50, MotionEvent.ACTION_UP, x, y));
        view.dispatchTouchEvent(ev(150, MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(ev(200, MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nodeSettingsPanelChangesTypeInPlace() throws Exception {
        menu(1);
        MindMapView view = controller.mappingEditor.graphView;
        BaseAction node = view.nodes.get(0);
        view.nodes.add(new app.action.KeyActionConfig(3));
        doubleTap(view, node.position.x, node.position.y);
        MappingPanel panel = controller.nodeSettings;
        assertTrue(panel.isAttachedToWindow());
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.NODE_SETTINGS));
        assertFalse(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_EDITOR));
        assertTrue(panel.detailView instanceof app.settings2.SettingsPanel);
        panel.nodeList.getChildAt(4).performClick(); // joystick: one exists already
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(node, view.nodes.get(0));
        assertEquals(panel.getContext().getString(moe.heroman.eventtest.R.string.floating_unique_config,
                app.action.ConfigRegistry.getInstance().getLabel(panel.getContext(), "joystick")),
                controller.toastView.getText().toString());
        panel.nodeList.getChildAt(3).performClick(); // normal_swipe
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.nodes.get(0) instanceof app.action.SwipeItem);
        assertEquals(node.position, view.nodes.get(0).position);
        View back = ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(1);
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isAttachedToWindow());
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_EDITOR));
    }

    /** The press node's invert switches, their presets and the start choice, saved and reopened. */
    @Test
    public void pressEditorInvertPresetsAndStartAreKept() throws Exception {
        menu(1);
        MindMapView view = controller.mappingEditor.graphView;
        BaseAction node = view.nodes.get(0);
        doubleTap(view, node.position.x, node.position.y);
        app.settings2.SettingsPanel panel = (app.settings2.SettingsPanel) controller.nodeSettings.detailView;
        View presetsY = (View) panel.secondaryOptions.get(0).getParent();
        assertEquals(View.GONE, presetsY.getVisibility());
        android.widget.CompoundButton invertY = (android.widget.CompoundButton) ((ViewGroup) panel.getChildAt(panel.indexOfChild(presetsY) - 1)).getChildAt(1);
        invertY.setChecked(true);
        assertEquals(View.VISIBLE, presetsY.getVisibility());
        panel.secondaryOptions.get(2).performClick();
        panel.primaryChoices.get(1).performClick();
        invertY.setChecked(false);
        assertEquals(View.GONE, presetsY.getVisibility());
        invertY.setChecked(true);
        View back = ((ViewGroup) ((ViewGroup) controller.nodeSettings.getChildAt(0)).getChildAt(0)).getChildAt(1);
        back.performClick();
        settle();
        toolbar(4);
        assertEquals(100, stored("c1").get(0).getInt(17, 0));
        assertEquals(1, stored("c1").get(0).getInt(18, 0));
        assertTrue(stored("c1").get(0).getBoolean(22, false));
        toolbar(0);
        menu(1);
        node = controller.mappingEditor.graphView.nodes.get(0);
        doubleTap(controller.mappingEditor.graphView, node.position.x, node.position.y);
        panel = (app.settings2.SettingsPanel) controller.nodeSettings.detailView;
        assertEquals(View.VISIBLE, ((View) panel.secondaryOptions.get(0).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) panel.primaryOptions.get(0).getParent()).getVisibility());
        assertEquals(android.graphics.Color.CYAN, panel.secondaryOptions.get(2).getCurrentTextColor());
        assertEquals(1, panel.primaryChoice);
    }

    @Test
    public void configSwitchSelectsCreatesRenamesAndDeletes() throws Exception {
        MappingConfigManager manager = MappingConfigManager.getInstance();
        menu(0);
        FloatingPanel panel = controller.configSwitch;
        assertTrue(panel.isAttachedToWindow());
        ((View) panel.tabsLayout.getChildAt(1)).performClick(); // personal
        assertEquals(2, panel.listLayout.getChildCount());
        panel.listLayout.getChildAt(1).performClick(); // Second
        settle();
        assertEquals("c2", manager.prefs.getString("active_config_b1", null));
        assertEquals("c2", manager.activeConfigId);
        panel.tab1Button.performClick(); // rename
        ViewGroup popup = (ViewGroup) ((ViewGroup) panel.popupLayer).getChildAt(0);
        android.widget.EditText field = (android.widget.EditText) popup.getChildAt(1);
        field.setText("main");
        ((ViewGroup) popup.getChildAt(2)).getChildAt(1).performClick();
        settle();
        assertTrue(controller.toastQueue.contains(panel.getContext().getString(moe.heroman.eventtest.R.string.settings_duplicate_name)));
        field.setText("Renamed");
        ((ViewGroup) popup.getChildAt(2)).getChildAt(1).performClick();
        settle();
        assertEquals("Renamed", manager.findConfig("c2").name);
        ViewGroup header = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        header.getChildAt(4).performClick(); // import by share code
        popup = (ViewGroup) ((ViewGroup) panel.popupLayer).getChildAt(0);
        ((android.widget.EditText) popup.getChildAt(1)).setText("not-a-code");
        ((ViewGroup) popup.getChildAt(2)).getChildAt(2).performClick();
        assertTrue(controller.toastQueue.contains(panel.getContext().getString(2131820727)));
        header.getChildAt(5).performClick(); // create
        settle();
        assertEquals(3, manager.configs.size());
        panel.tab2Button.performClick(); // delete the selected c2
        popup = (ViewGroup) ((ViewGroup) panel.popupLayer).getChildAt(0);
        ((ViewGroup) popup.getChildAt(2)).getChildAt(1).performClick();
        settle();
        assertNull(manager.findConfig("c2"));
        assertNull(manager.activeConfigId);
        assertEquals(0, NativeAuth.getMapping("b1", "c2"));
    }

    @Test
    public void configSwitchSharesAndImportsByCode() throws Exception {
        try (app.net.ShareServer server = new app.net.ShareServer()) {
            app.bridge.SettingsStore.getInstance().prefs.edit().putString("share_server", server.url()).commit();
            menu(0);
            FloatingPanel panel = controller.configSwitch;
            ((View) panel.tabsLayout.getChildAt(1)).performClick(); // personal: Main is active
            panel.tab3Button.performClick(); // share
            ViewGroup popup = (ViewGroup) ((ViewGroup) panel.popupLayer).getChildAt(0);
            popup.getChildAt(1).performClick(); // first share card
            for (int i = 0; i < 3; i++) {
                app.net.ShareManager.getInstance().executor.submit(() -> {}).get();
                settle();
            }
            popup = (ViewGroup) ((ViewGroup) panel.popupLayer).getChildAt(0);
            String code = ((TextView) popup.getChildAt(2)).getText().toString();
            assertTrue(app.net.ShareManager.isValidShareCode(code));
            ViewGroup header = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
            header.getChildAt(4).performClick(); // import
            popup = (ViewGroup) ((ViewGroup) panel.popupLayer).getChildAt(0);
            ((android.widget.EditText) popup.getChildAt(1)).setText(code);
            ((ViewGroup) popup.getChildAt(2)).getChildAt(2).performClick();
            for (int i = 0; i < 3; i++) {
                app.net.ShareManager.getInstance().executor.submit(() -> {}).get();
                settle();
            }
            MappingConfigManager manager = MappingConfigManager.getInstance();
            assertEquals(3, manager.configs.size());
            SavedProfile imported = null;
            for (Object o : manager.configs) {
                if (((SavedProfile) o).guid.length() > 2) imported = (SavedProfile) o;
            }
            assertEquals(2, stored(imported.guid).size());
        }
    }

    @Test
    public void macroStepsAndPositionEditor() throws Exception {
        menu(1);
        MindMapView view = controller.mappingEditor.graphView;
        BaseAction node = view.nodes.get(0);
        doubleTap(view, node.position.x, node.position.y);
        MappingPanel panel = controller.nodeSettings;
        panel.nodeList.getChildAt(8).performClick(); // macro
        shadowOf(Looper.getMainLooper()).idle();
        app.settings2.MacroEditView macro = (app.settings2.MacroEditView) panel.detailView;
        macro.getChildAt(macro.getChildCount() - 1).performClick(); // edit steps
        shadowOf(Looper.getMainLooper()).idle();
        DragHost host = controller.macroActionEditor;
        assertTrue(host.isAttachedToWindow());
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.MACRO_ACTION_EDITOR));
        new ActionClickListener(host, 1, 0).onClick(host); // add a tap
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.items.size());
        Point screen = new Point();
        host.windowManager.getDefaultDisplay().getRealSize(screen);
        int x = host.items.get(0).params.optInt("x");
        assertTrue(x >= screen.x * 35 / 100 && x <= screen.x * 65 / 100);
        assertEquals(1, ((app.action.ActionSequence) view.nodes.get(0)).parseActions().size());

        new app.settings2.ViewClickListener(12, host.adapter).onClick(host); // position button
        shadowOf(Looper.getMainLooper()).idle();
        OverlayEditorView editor = controller.macroPositionEditor;
        assertTrue(editor.isAttachedToWindow());
        host.items.get(0).putParam(5, "x");
        editor.toolbar.getChildAt(0).performClick(); // close without saving
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(x, host.items.get(0).params.optInt("x"));
        assertFalse(editor.isAttachedToWindow());
        assertEquals(View.VISIBLE, host.getVisibility());
        new app.settings2.ViewClickListener(12, host.adapter).onClick(host);
        shadowOf(Looper.getMainLooper()).idle();
        editor = controller.macroPositionEditor;
        editor.toolbar.getChildAt(1).performClick(); // lock: touches pass through
        assertTrue((editor.touchParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        host.items.get(0).putParam(5, "x");
        editor.toolbar.getChildAt(2).performClick(); // save
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, host.items.get(0).params.optInt("x"));
        app.settings2.ActionViewHolder card = (app.settings2.ActionViewHolder) host.list.findViewHolderForAdapterPosition(0);
        assertEquals("#1", card.indexText.getText().toString());
        assertEquals("50ms", card.durationValueText.getText().toString());
        card.removeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((app.action.ActionSequence) view.nodes.get(0)).parseActions().size());
        host.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isAttachedToWindow());
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.NODE_SETTINGS));
    }

    @Test
    public void pointerWindowStaysOnScreen() {
        PointerOverlay pointer = PointerOverlay.getInstance();
        pointer.pointerView = null;
        pointer.show();
        shadowOf(Looper.getMainLooper()).idle();
        FloatingPointerView view = pointer.pointerView;
        assertTrue(view.isAttached());
        view.setPointerSize(30);
        shadowOf(Looper.getMainLooper()).idle();
        view.movePointerTo(5000, -50);
        Point screen = new Point();
        view.windowManager.getDefaultDisplay().getRealSize(screen);
        assertEquals(screen.x - 30, view.getPointerX());
        assertEquals(0, view.getPointerY());
        pointer.press();
        assertFalse(view.isAttached());
    }

    @Test
    public void groupRefusesUsedKeyAndTakesDroppedMember() throws Exception {
        menu(1);
        MindMapView view = controller.mappingEditor.graphView;
        BaseAction member = view.nodes.get(1);
        member.layer = KeyEvent.KEYCODE_G;
        doubleTap(view, 100, 150);
        controller.nodeSettings.nodeList.getChildAt(7).performClick(); // smart_long_press_group
        shadowOf(Looper.getMainLooper()).idle();
        ContainerWidget group = (ContainerWidget) view.nodes.get(0);
        app.settings2.ActionEditorView editor = (app.settings2.ActionEditorView) controller.nodeSettings.detailView;
        editor.keyButton.performClick();
        TouchService.instance.send(new PressEvent(2, KeyEvent.KEYCODE_G, true), new PressEvent(2, KeyEvent.KEYCODE_G, false));
        settle();
        assertEquals(-1, group.layer);
        assertEquals(editor.getContext().getString(moe.heroman.eventtest.R.string.transform_invalid_value),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        editor.keyButton.performClick();
        TouchService.instance.send(new PressEvent(2, KeyEvent.KEYCODE_H, true), new PressEvent(2, KeyEvent.KEYCODE_H, false));
        settle();
        assertEquals(KeyEvent.KEYCODE_H, group.layer);
        ((ViewGroup) ((ViewGroup) controller.nodeSettings.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        view.dispatchTouchEvent(ev(1000, MotionEvent.ACTION_DOWN, 250, 250));
        view.dispatchTouchEvent(ev(1050, MotionEvent.ACTION_MOVE, 110, 160));
        view.dispatchTouchEvent(ev(1100, MotionEvent.ACTION_UP, 110, 160));
        assertEquals(1, view.nodes.size());
        assertSame(member, group.children.get(0).widget);
        assertEquals(KeyEvent.KEYCODE_H, member.anchorX);
        assertEquals(-1, member.layer);
    }
}

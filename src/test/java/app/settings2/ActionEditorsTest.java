package app.settings2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.action.ActionSequence;
import app.action.ActionType;
import app.action.BaseAction;
import app.action.ClickGestureItem;
import app.action.ContinuousTapItem;
import app.action.DelayConfig;
import app.action.KeyActionConfig;
import app.action.LinkMoveAction;
import app.action.ScreenRegionConfig;
import app.action.SpacerWidget;
import app.action.SwipeItem;
import app.bridge.EventDispatcher;
import app.overlay.MappingPanel;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import moe.heroman.eventtest.shellprocess.TouchService;

/** The node editors of the node settings panel (BaseAction.createView), edited as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ActionEditorsTest {
    Context context;
    int bound;

    @Before
    public void setUp() {
        EventDispatcher.instance = null;
        TouchService.handOver(RuntimeEnvironment.getApplication());
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), 2131886632);
    }

    @After
    public void tearDown() {
        EventDispatcher.instance = null;
    }

    /** Opens the node's editor in a node settings panel window, as a double tap on the node does. */
    @SuppressWarnings("unchecked")
    <T extends View> T open(BaseAction node) {
        MappingPanel panel = new MappingPanel(context, "");
        panel.setNodeChangedListener(action -> bound++);
        panel.setMappingNode(node);
        panel.windowManager.addView(panel, panel.layoutParams);
        idle();
        return (T) panel.detailView;
    }

    static void send(Event... events) {
        TouchService.instance.send(events);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joystickModeStyleAndKeys() {
        KeyActionConfig node = (KeyActionConfig) new ActionType(3).create();
        SettingsPanelView view = open(node);
        view.modeButtons[1].performClick();
        assertEquals(1, node.profile);
        assertEquals(View.VISIBLE, view.percentSection.getVisibility());
        view.styleButtons[2].performClick();
        assertEquals(2, node.keyMode);
        assertEquals(View.VISIBLE, view.optionsSection.getVisibility());
        view.firstValueView.performClick();
        idle();
        send(new PressEvent(2, KeyEvent.KEYCODE_W, true));
        assertEquals(KeyEvent.KEYCODE_W, node.keyUp);
        view.secondValueView.performClick();
        idle();
        send(new ScrollEvent(1));
        assertEquals(512, node.keyDown);
        view.thirdValueView.performClick();
        idle();
        view.thirdValueView.performClick(); // a second tap cancels the pick
        idle();
        send(new PressEvent(2, KeyEvent.KEYCODE_A, true));
        assertEquals(-1, node.keyLeft);
        assertFalse(EventDispatcher.getInstance().listeners.contains(view));
    }

    @Test
    public void joystickOverlapAsksFirst() {
        KeyActionConfig node = (KeyActionConfig) new ActionType(3).create();
        SettingsPanelView view = open(node);
        CompoundButton flag = (CompoundButton) ((ViewGroup) view.getChildAt(4)).getChildAt(1);
        flag.setChecked(true);
        assertFalse(node.allowOverlap);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) view.overlayFrame).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(0).performClick(); // cancel
        assertFalse(flag.isChecked());
        assertNull(view.overlayFrame);
        flag.setChecked(true);
        buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) view.overlayFrame).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick(); // confirm
        assertTrue(node.allowOverlap);
        flag.setChecked(false);
        assertFalse(node.allowOverlap);
    }

    @Test
    public void viewRegionSwitchesLimitAndKey() {
        ScreenRegionConfig node = (ScreenRegionConfig) new ActionType(5).create();
        node.limitInput = 5000;
        SettingsView view = open(node);
        view.autoSwitch.setChecked(false);
        assertEquals(100, node.firstDelay);
        view.toggleSwitch.setChecked(true);
        assertEquals(1000, node.limit);
        assertEquals(999, view.limitSeekBar.getProgress());
        view.limitSeekBar.setProgress(41);
        assertEquals(42, node.limit);
        CompoundButton keySwitch = (CompoundButton) ((ViewGroup) view.getChildAt(view.getChildCount() - 1)).getChildAt(1);
        keySwitch.setChecked(true);
        assertTrue(node.enabled2);
        view.pickButton.performClick();
        send(new ScrollEvent(1));
        assertEquals(512, node.maxCount);
        assertFalse(EventDispatcher.getInstance().listeners.contains(view));
        view.optionViews[2].performClick();
        assertEquals(2, node.mode);
        assertEquals(node.position.x + 60, node.offsetX);
    }

    @Test
    public void clickGestureSliders() {
        ClickGestureItem node = (ClickGestureItem) new ActionType(6).create();
        RangeSettingsView view = open(node);
        SeekBar height = (SeekBar) ((ViewGroup) view.getChildAt(2)).getChildAt(1);
        height.setProgress(40);
        assertEquals(100, node.height);
        assertEquals(1, bound);
    }

    @Test
    public void spacerAndContinuousTapCaptureKeys() {
        SpacerWidget spacer = (SpacerWidget) new ActionType(0).create();
        OptionPanel view = open(spacer);
        view.actionButton.performClick();
        send(new PressEvent(2, KeyEvent.KEYCODE_A, true), new PressEvent(2, KeyEvent.KEYCODE_B, true));
        assertEquals(KeyEvent.KEYCODE_A, spacer.layer);
        assertEquals(KeyEvent.KEYCODE_B, spacer.sortOrder);
        assertEquals(1, bound);

        DelayConfig tap = (DelayConfig) new ActionType(2).create();
        view = open(tap);
        view.actionButton.performClick();
        send(new PressEvent(2, KeyEvent.KEYCODE_Q, true), new PressEvent(2, KeyEvent.KEYCODE_Q, false));
        assertEquals(KeyEvent.KEYCODE_Q, tap.count);
        view.actionButton.performClick();
        view.actionButton.performClick(); // a second tap cancels the capture
        idle();
        send(new PressEvent(2, KeyEvent.KEYCODE_E, true), new PressEvent(2, KeyEvent.KEYCODE_E, false));
        assertEquals(KeyEvent.KEYCODE_Q, tap.count);
        ((SeekBar) view.getChildAt(2)).setProgress(99);
        assertEquals(100, tap.firstCount);
    }

    @Test
    public void macroHeaderCountNameAndKeys() {
        ActionSequence macro = (ActionSequence) new ActionType(9).create();
        MacroEditView view = open(macro);
        ViewGroup countRow = (ViewGroup) view.getChildAt(1);
        countRow.getChildAt(3).performClick();
        assertEquals(2, macro.playMode);
        countRow.getChildAt(1).performClick();
        countRow.getChildAt(1).performClick();
        assertEquals(1, macro.playMode);
        assertEquals(View.GONE, view.loopRow.getVisibility());
        ((CompoundButton) view.getChildAt(3)).setChecked(false); // random delay off shows the loop row
        assertFalse(macro.randomizeDelay);
        assertEquals(View.VISIBLE, view.loopRow.getVisibility());
        view.macroNameText.performClick();
        ViewGroup card = (ViewGroup) ((ViewGroup) view.overlayView).getChildAt(0);
        ((EditText) card.getChildAt(1)).setText("Spray");
        ((ViewGroup) card.getChildAt(2)).getChildAt(1).performClick();
        idle();
        assertEquals("Spray", macro.label);
        assertEquals("Spray", view.macroNameText.getText().toString());
        view.stopKeyButton.performClick();
        send(new PressEvent(2, KeyEvent.KEYCODE_X, true), new PressEvent(2, KeyEvent.KEYCODE_X, false));
        assertEquals(KeyEvent.KEYCODE_X, macro.repeatInterval);
    }

    @Test
    public void pressSwipeAndLinkMoveEditors() {
        ContinuousTapItem press = new ContinuousTapItem();
        SettingsPanel view = open(press);
        assertEquals(View.GONE, view.detailPanel.getVisibility());
        CompoundButton fixed = (CompoundButton) ((ViewGroup) view.getChildAt(view.getChildCount() - 2)).getChildAt(1);
        fixed.setChecked(true);
        assertTrue(press.fixed);
        assertEquals(View.VISIBLE, view.detailPanel.getVisibility());
        view.secondaryChoices.get(2).performClick();
        assertEquals(2, press.triggerMode);
        assertEquals(press.position.x + 60, press.anchorX2);
        assertTrue(press.hasValidPosition());

        SwipeItem swipe = (SwipeItem) new ActionType(7).create();
        PlaybackSettingsView playback = open(swipe);
        playback.qualityViews[2].performClick();
        assertEquals(2, swipe.mode);
        assertEquals(View.VISIBLE, playback.advancedRow.getVisibility());
        ((CompoundButton) ((ViewGroup) playback.advancedRow).getChildAt(1)).setChecked(true);
        assertTrue(swipe.lockDrag);

        LinkMoveAction link = (LinkMoveAction) new ActionType(4).create();
        AdvancedSettingsView advanced = open(link);
        ((CompoundButton) advanced.getChildAt(0)).setChecked(true);
        assertEquals(60, link.alpha);
        assertTrue(link.enabled);
    }
}

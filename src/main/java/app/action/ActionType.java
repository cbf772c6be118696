/*
 * Maps a menu index to a localized label and to a newly built BaseAction subclass with its
 * starting settings. getLabel and create switch on the same index, so the label shown for an index
 * names the object created for it. The index is not the type id given to each constructor: index 0
 * builds type 10, index 6 type 9, index 7 type 6 and the default type 8. These ids are the ones
 * BaseAction.getTypeName turns into "toggle_ball_visibility", "mouse_scroll", "normal_swipe" and
 * "macro".
 */
package app.action;

import android.content.Context;
import android.graphics.Point;

import moe.heroman.eventtest.R;
import org.json.JSONArray;

public final class ActionType {
    public final int type;

    public ActionType(int type) {
        this.type = type;
    }

    public final String getLabel(Context context) {
        // Any value outside 0 to 8, negatives included, gets the macro label, matching the default
        // branch of create.
        switch (this.type) {
            case 0:
                return context.getString(R.string.action_toggle_ball);
            case 1:
                return context.getString(R.string.action_tap);
            case 2:
                return context.getString(R.string.action_continuous_tap);
            case 3:
                return context.getString(R.string.action_joystick);
            case 4:
                return context.getString(R.string.action_link_move);
            case 5:
                return context.getString(R.string.action_fps_view);
            case 6:
                return context.getString(R.string.action_mouse_scroll);
            case 7:
                return context.getString(R.string.action_swipe);
            case 8:
                return context.getString(R.string.action_long_press_group);
            default:
                return context.getString(R.string.action_macro);
        }
    }

    public final BaseAction create() {
        // Each call returns a new object, so callers never share settings between created actions.
        switch (this.type) {
            case 0:
                // Index 0 uses type id 10, which getTypeName names "toggle_ball_visibility".
                SpacerWidget spacer = new SpacerWidget(10);
                spacer.sortOrder = -1;
                spacer.cooldown = 10;
                // Where a case sets group and order, both get the same positive value, so
                // writeBase writes both keys.
                spacer.group = 60;
                spacer.order = 60;
                spacer.enabled = true;
                return spacer;
            case 1:
                return new ContinuousTapItem();
            case 2:
                // Here the index and the type id are both 2.
                DelayConfig delayConfig = new DelayConfig(2);
                delayConfig.frequency = 8;
                delayConfig.mode = 1;
                delayConfig.selectedIndex = -1;
                delayConfig.cooldown = 10;
                delayConfig.group = 60;
                delayConfig.order = 60;
                delayConfig.enabled = true;
                return delayConfig;
            case 3:
                KeyActionConfig keyConfig = new KeyActionConfig(3);
                keyConfig.size = 90;
                keyConfig.keyMode = 0;
                // Each key slot starts at -1, the same marker used elsewhere for an unset value.
                keyConfig.keyUp = -1;
                keyConfig.keyDown = -1;
                keyConfig.keyLeft = -1;
                keyConfig.keyRight = -1;
                keyConfig.profile = 0;
                keyConfig.extraKey = -1;
                keyConfig.scale = 100;
                keyConfig.allowOverlap = false;
                keyConfig.group = 140;
                keyConfig.order = 140;
                keyConfig.enabled = true;
                return keyConfig;
            case 4:
                LinkMoveAction linkMove = new LinkMoveAction(4);
                linkMove.invertX = false;
                linkMove.invertY = false;
                linkMove.group = 100;
                linkMove.order = 100;
                // The link move action is the only one this method creates disabled.
                linkMove.enabled = false;
                return linkMove;
            case 5:
                ScreenRegionConfig scrRgnConfig = new ScreenRegionConfig(5);
                scrRgnConfig.enabled2 = false;
                scrRgnConfig.maxCount = -1;
                scrRgnConfig.mode = 0;
                scrRgnConfig.lookKey = -1;
                scrRgnConfig.releaseKey = -1;
                scrRgnConfig.fullScreen = true;
                scrRgnConfig.threshold = 15;
                scrRgnConfig.widthScale = 100;
                scrRgnConfig.heightScale = 100;
                scrRgnConfig.visible = true;
                scrRgnConfig.group = 60;
                scrRgnConfig.order = 60;
                scrRgnConfig.enabled = true;
                return scrRgnConfig;
            case 6:
                // Index 6 builds type 9, named "mouse_scroll" by getTypeName.
                ClickGestureItem clickConfig = new ClickGestureItem(9);
                clickConfig.height = 150;
                clickConfig.scale = 1500;
                clickConfig.minDelay = 200;
                clickConfig.enabledA = true;
                clickConfig.enabledB = false;
                clickConfig.group = 60;
                clickConfig.order = 60;
                clickConfig.enabled = true;
                return clickConfig;
            case 7:
                // Index 7 builds type 6, named "normal_swipe" by getTypeName.
                SwipeItem swipeItem = new SwipeItem(6);
                swipeItem.duration = 200;
                swipeItem.invertX = false;
                swipeItem.invertY = false;
                swipeItem.initialized = false;
                swipeItem.mode = 0;
                swipeItem.lockDrag = false;
                swipeItem.pointerId = -1;
                swipeItem.cooldown = 10;
                swipeItem.group = 60;
                swipeItem.order = 60;
                swipeItem.enabled = true;
                // A new Point per call keeps swipe items from sharing an end point.
                swipeItem.endPoint = new Point(0, 0);
                return swipeItem;
            case 8:
                return new ContainerWidget();
            default:
                // The macro gets type id 8 and the same field values that ActionSequence.readFrom
                // uses as defaults for keys 33 to 40, 11 and 12. Its actions array is created here
                // so buildConfig and parseActions can call length() on it at once.
                ActionSequence sequence = new ActionSequence(8);
                sequence.label = "";
                sequence.repeatCount = -1;
                sequence.repeatInterval = -1;
                sequence.loopCount = 0;
                sequence.loopEnabled = false;
                sequence.delayMs = 150;
                sequence.randomizeDelay = true;
                sequence.playMode = 1;
                sequence.actions = new JSONArray();
                sequence.selectedIndex = -1;
                sequence.cooldown = 10;
                sequence.group = 60;
                sequence.order = 60;
                sequence.enabled = true;
                return sequence;
        }
    }
}

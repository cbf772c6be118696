package app.ui2;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.WindowManager;

import app.action.ActionBinder;
import app.action.BaseAction;
import app.config.LoadCallback;
import app.bridge.ViewManagerDelegate;
import app.overlay.FloatingPanel;
import app.overlay.MappingPanel;
import app.overlay.MessageCallback;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * DispatchHolder — a callback that acts on its target by kind: 21 node edits of a MappingPanel,
 * 3 node loads of a NodeEditorView, 0/1/20 share-import reloads of a config panel, 4 the macro
 * editor (DragHost); the window holder (target = WindowManager) gives the display sizes.
 */
public final class DispatchHolder implements ActionBinder, ActionHost, LoadCallback, MessageCallback, MessageListener {
    public static DispatchHolder windowHolder;
    public final int kind;
    public final Object target;

    public DispatchHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public static synchronized DispatchHolder getWindowHolder() {
        if (windowHolder == null) {
            windowHolder = new DispatchHolder(-1, App.appContext.getSystemService(Context.WINDOW_SERVICE));
        }
        return windowHolder;
    }

    /** The current size of the whole display, in its current rotation. */
    public final Size getDisplaySize() {
        Point point = new Point();
        ((WindowManager) target).getDefaultDisplay().getRealSize(point);
        return new Size(point.x, point.y);
    }

    /** The display size as in landscape: the long side is the width. */
    public final Size getLandscapeSize() {
        Size size = getDisplaySize();
        return new Size(Math.max(size.getWidth(), size.getHeight()), Math.min(size.getWidth(), size.getHeight()));
    }

    /** A node's settings changed: kind 21 tells the panel's listener. */
    @Override
    public final void bind(BaseAction action) {
        if (kind == 21) {
            MappingPanel panel = (MappingPanel) target;
            if (panel.nodeChangedListener != null) {
                panel.nodeChangedListener.bind(action);
            }
        }
    }

    /** A config list reload finished: the panel shows its current tab again. */
    @Override
    public final void onDone() {
        switch (kind) {
            case 0: {
                ConfigPanelView panel = (ConfigPanelView) ((ViewManagerDelegate) target).second;
                panel.setMode(panel.tabMode);
                break;
            }
            case 20: {
                FloatingPanel panel = (FloatingPanel) ((ViewManagerDelegate) target).second;
                panel.refreshList(panel.currentTab);
                break;
            }
            case 1: {
                ConfigDialog panel = (ConfigDialog) ((ViewManagerDelegate) target).second;
                panel.populateList(panel.currentMode);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onMessage(String message) {
        switch (kind) {
            case 1:
                ConfigDialog.showFloatingMessage(message);
                break;
            default:
                FloatingService.showToast(message);
                break;
        }
    }
}

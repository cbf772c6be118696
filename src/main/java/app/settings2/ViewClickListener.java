package app.settings2;

import android.view.View;
import app.bridge.EventDispatcher;
import android.widget.SeekBar;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import java.util.EnumSet;

import app.layer.OverlayHandle;
import app.editor.EditorRequest;
import app.overlay.ForwardingBoolListener;
import app.overlay.MappingPanel;
import app.overlay.OverlayEditorView;
import app.overlay2.OverlayController;
import app.overlay2.OverlayDelegate;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayRunnable;
import app.overlay2.OverlayType;
import app.overlay2.OverlayVisibilityCheck;
import app.popup.SessionManager;
import app.recoil.RecoilOptionView;
import app.recoil.StatusUpdateTask;
import app.recoil2.RecoilPanelView;
import app.recoil2.ToggleStateRunnable;
import app.recoil2.ToggleViewRunnable;
import app.recoil2.ViewStateUpdate;
import app.task.TaskHolder;
import app.ui2.TaskRunnable;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/** ViewClickListener — click listener whose {@code id} selects the action run on {@code target}. */
public final class ViewClickListener implements View.OnClickListener {
    public final int id;
    public final Object target;

    public ViewClickListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 5: {
                // The close button of the node settings panel removes it from the overlay manager.
                MappingPanel panel = (MappingPanel) target;
                if (panel.closeListener != null) {
                    OverlayController controller = ((OverlayDelegate) panel.closeListener).controller;
                    controller.overlayManager.unregisterOverlay(OverlayType.NODE_SETTINGS);
                }
                return;
            }
            case 8: {
                // "−" of a slider row: one step down, never below 0.
                SeekBar seekBar = (SeekBar) target;
                int progress = seekBar.getProgress();
                if (progress > 0) {
                    seekBar.setProgress(progress - 1);
                }
                return;
            }
            case 10: {
                // Starts or stops key capture for the view-region key.
                SettingsView view = (SettingsView) target;
                if (view.enabled) {
                    view.post(new TaskRunnable(19, view));
                } else {
                    view.enabled = true;
                    view.pathText.setText(view.getContext().getString(R.string.key_waiting));
                    view.pickButton.setText(view.getContext().getString(R.string.key_cancel));
                    EventDispatcher.getInstance().register(view);
                }
                return;
            }
            case 12: {
                // Opens the macro position editor over the tap and swipe points of the list; its
                // save or close refreshes the list and gives the list window back.
                FloatingService service = FloatingService.instance;
                if (service == null || service.controller == null) {
                    return;
                }
                OverlayController controller = service.controller;
                OverlayEditorView editor = new OverlayEditorView(
                        new ContextThemeWrapper(controller.service, R.style.Theme_TheRock), ((ActionAdapter) target).items);
                ForwardingBoolListener refresh = new ForwardingBoolListener(controller.macroActionEditor);
                editor.setOnPositionEditorCloseListener(save -> {
                    refresh.onResult(save);
                    controller.overlayManager.unregisterOverlay(OverlayType.MACRO_POSITION_EDITOR);
                });
                controller.macroPositionEditor = editor;
                controller.overlayManager.registerOverlay(new EditorRequest(
                        OverlayType.MACRO_POSITION_EDITOR,
                        EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD),
                        new OverlayHandle(
                                new OverlayRunnable(controller, 5),
                                () -> {
                                    if (editor.layoutAdded) {
                                        editor.dismiss(false);
                                    }
                                },
                                new OverlayVisibilityCheck(controller, 2))));
                controller.overlayManager.requestShow(OverlayType.MACRO_POSITION_EDITOR);
                return;
            }
            case 16: {
                // Starts key capture for the spacer keys, or cancels the running one.
                OptionPanel panel = (OptionPanel) target;
                if (panel.unsaved) {
                    SessionManager.clear();
                } else {
                    panel.unsaved = true;
                    panel.valueView.setText(panel.getContext().getString(R.string.key_waiting));
                    panel.actionButton.setText(panel.getContext().getString(R.string.key_cancel));
                    SessionManager.register(new TaskHolder(panel.mode == 0 ? 5 : 9, panel));
                }
                return;
            }
            case 17:
            case 18: {
                // Toolbar back arrow of the setup pages.
                Fragment fragment = (Fragment) target;
                if (fragment.getActivity() != null) {
                    ((MainActivity) fragment.getActivity()).popFragment();
                }
                return;
            }
            case 20: {
                RecoilOptionView view = (RecoilOptionView) target;
                view.post(new StatusUpdateTask(view, view.registered ? 0 : 1));
                return;
            }
            case 21: {
                RecoilOptionView view = (RecoilOptionView) target;
                view.post(new ViewStateUpdate(view, view.registered ? 1 : 0));
                return;
            }
            case 22: {
                RecoilPanelView view = (RecoilPanelView) target;
                view.post(new ToggleStateRunnable(view, view.expanded ? 0 : 1));
                return;
            }
            default: {
                RecoilOptionView view = (RecoilOptionView) target;
                view.post(new ToggleViewRunnable(view, view.registered ? 1 : 0));
                return;
            }
        }
    }
}

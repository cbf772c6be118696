package app.recoil;

import app.overlay.DraggableWindowView;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.TouchEvent;
import app.ui2.ActionTask;
import app.ui2.AttachmentSlot;
import app.ui2.RecognitionConfigManager;
import app.ui2.DispatchHolder;
import app.overlay3.ButtonAction;
import app.overlay3.GeneralRecognitionConfigManager;
import app.plugin.BundleEntry;
import app.recoil2.AttachmentTracker;
import app.recoil2.ControlTask;
import app.recoil2.PubgPlugin;
import app.recoil2.RecoilGraphView;
import app.recoil2.RecoilManager;
import android.graphics.Rect;
import android.util.Size;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import input.keys.KeyEventFilter;
import input.keys.KeyInputManager;
import input.keys.PointerOverlay;

import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.RecognitionToken;

import app.bridge.SettingsStore;

public final class ScopeInputHandler implements KeyEventFilter {

    public final int kind; // 0 = general, otherwise pubg
    public final BundleEntry plugin;

    public ScopeInputHandler(BundleEntry plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final boolean accept(Event event) {
        switch (kind) {
            case 0:
                GeneralRecoilPlugin p = (GeneralRecoilPlugin) plugin;
                if (p.recoilController != null && p.enabled && SettingsStore.getInstance().isRecoilEnabled()) {
                    GeneralRecognitionController d = p.recoilController;
                    ButtonAction aButtonAction = ButtonAction.SCOPE_TOGGLE;
                    int eventType = event.type;

                    if (eventType == 2) {
                        PressEvent aPressEvent = (PressEvent) event;
                        if (aPressEvent.level == 2 && aPressEvent.offset == 272) {
                            if (PointerOverlay.getInstance().ready || !d.ready) {
                                return false;
                            }
                            DraggableWindowView aDraggableWindowView = d.patternPanel;
                            if (aDraggableWindowView != null && aDraggableWindowView.isAttached()) {
                                d.patternPanel.uiHandler
                                        .post(new ListUpdateTask(d.patternPanel, aPressEvent.active, 0));
                            }

                            if (d.scopeState != null) {
                                RecoilController aRecoilController = d.scopeState;
                                if (aPressEvent.active) {
                                    aRecoilController.start();
                                    ActionTask aActionTask = d.callbackTask;
                                    if (aActionTask != null) {
                                        d.handler.removeCallbacks(aActionTask);
                                        d.handler.post(d.callbackTask);
                                    }
                                } else {
                                    aRecoilController.stop();
                                    ActionTask aActionTask = d.callbackTask;
                                    if (aActionTask != null) {
                                        d.handler.removeCallbacks(aActionTask);
                                        d.handler.post(d.callbackTask);
                                    }
                                }
                            }
                        }
                    }

                    if (d.recognitionEnabled) {
                        GeneralRecognitionConfigManager aGeneralRecognitionConfigManager = GeneralRecognitionConfigManager
                                .getInstance();
                        EnumMap<ButtonAction, Rect> map = new EnumMap<>(ButtonAction.class);
                        RecognitionToken aRecognitionToken = aGeneralRecognitionConfigManager.token;
                        if (aRecognitionToken != null) {
                            int slotCount = NativeAuth.getNodeCount(aRecognitionToken);
                            for (int i = 0; i < slotCount; i++) {
                                String slotName = NativeAuth.getNodeSlot(aRecognitionToken, i);
                                if (slotName != null) {
                                    ButtonAction targetSlot;
                                    try {
                                        targetSlot = ButtonAction.valueOf(slotName);
                                    } catch (IllegalArgumentException ignored) {
                                        continue;
                                    }
                                    int[] box = NativeAuth.getRecognitionNodeRect(aRecognitionToken, slotName);
                                    if (box != null && box.length >= 4) {
                                        // box holds center x, center y, width, height
                                        int halfW = box[2] / 2;
                                        int halfH = box[3] / 2;
                                        Rect slotRect = new Rect(box[0] - halfW, box[1] - halfH, box[0] + halfW,
                                                box[1] + halfH);
                                        map.put(targetSlot, slotRect);
                                    }
                                }
                            }
                        }

                        if (!map.isEmpty()) {
                            if (eventType == 5) {
                                TouchEvent aTouchEvent = (TouchEvent) event;
                                int actionType = aTouchEvent.top;
                                Size size = DispatchHolder.getWindowHolder().getLandscapeSize();
                                int sX = aTouchEvent.scaleWidth(size.getHeight());
                                int sY = aTouchEvent.scaleHeight(size.getWidth());
                                android.view.Display display = ((WindowManager) DispatchHolder
                                        .getWindowHolder().target)
                                        .getDefaultDisplay();

                                final int rotation = display.getRotation();
                                if (rotation == android.view.Surface.ROTATION_90) {
                                    int temp = size.getHeight() - sX;
                                    sX = sY;
                                    sY = temp;
                                } else if (rotation == android.view.Surface.ROTATION_270) {
                                    int temp = size.getWidth() - sY;
                                    sY = sX;
                                    sX = temp;
                                }

                                if (aTouchEvent.width == 1) {
                                    for (Map.Entry<ButtonAction, Rect> entry : map.entrySet()) {
                                        if (entry.getValue().contains(sX, sY)) {
                                            ButtonAction res = entry.getKey();
                                            switch (res.ordinal()) {
                                                case 0:
                                                    if (d.editing) {
                                                        d.editing = false;
                                                        d.recognizing = true;
                                                    } else {
                                                        d.recognizing = !d.recognizing;
                                                    }
                                                    break;
                                                case 1:
                                                    if (d.recognizing) {
                                                        d.recognizing = false;
                                                        d.editing = true;
                                                    } else {
                                                        d.editing = !d.editing;
                                                    }
                                                    break;
                                                case 2:
                                                    if (d.scopeMode == 1 && d.lastX == -1) {
                                                        d.lastX = actionType;
                                                    }
                                                    d.setQuickAdjust(true);
                                                    break;
                                            }
                                            d.updateOverlayText();
                                            d.refreshState();
                                        }
                                    }
                                } else if (aTouchEvent.width == 3) {
                                    for (Map.Entry<ButtonAction, Rect> entry : map.entrySet()) {
                                        ButtonAction res = entry.getKey();
                                        Rect rect = entry.getValue();
                                        if (res == aButtonAction && d.scopeMode == 1
                                                && actionType == d.lastX) {
                                            d.lastX = -1;
                                            d.setQuickAdjust(false);
                                        }
                                    }
                                }
                            }

                            if (eventType == 2) {
                                PressEvent aPressEvent = (PressEvent) event;
                                int keyCode = aPressEvent.offset;
                                boolean isActive = aPressEvent.active;
                                KeyInputManager aKeyInputManager = KeyInputManager.getInstance();
                                ArrayList<Rect> rects = aKeyInputManager.getTouchRects(keyCode);

                                for (Map.Entry<ButtonAction, Rect> entry : map.entrySet()) {
                                    for (Rect rect : rects) {
                                        if (Rect.intersects(rect, entry.getValue())) {
                                            if (isActive) {
                                                ButtonAction res = entry.getKey();
                                                switch (res.ordinal()) {
                                                    case 0:
                                                        if (d.editing) {
                                                            d.editing = false;
                                                            d.recognizing = true;
                                                        } else {
                                                            d.recognizing = !d.recognizing;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (d.recognizing) {
                                                            d.recognizing = false;
                                                            d.editing = true;
                                                        } else {
                                                            d.editing = !d.editing;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (d.scopeMode == 1 && d.lastY == -1) {
                                                            d.lastY = keyCode;
                                                        }
                                                        d.setQuickAdjust(true);
                                                        break;
                                                }
                                                d.updateOverlayText();
                                                d.refreshState();
                                            } else {
                                                if (entry.getKey() == aButtonAction && d.scopeMode == 1
                                                        && keyCode == d.lastY) {
                                                    d.lastY = -1;
                                                    d.setQuickAdjust(false);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            default:
                PubgPlugin p2 = (PubgPlugin) plugin;
                if (p2.controller != null && p2.enabled) {
                    RecoilManager g = p2.controller;

                    if (event.type == 2) {
                        PressEvent aPressEvent = (PressEvent) event;
                        if (aPressEvent.level == 2 && aPressEvent.offset == 272) {
                            if (!PointerOverlay.getInstance().ready) {
                                boolean isProcessing = g.processingThread != null;
                                if (aPressEvent.active) {
                                    g.paused = isProcessing && g.magnifierState.scoped;
                                } else {
                                    if (g.cancelRecoilRecoveryEnabled && !g.paused) {
                                        AttachmentTracker aAttachmentTracker = g.magnifierState;
                                        if (!isProcessing || aAttachmentTracker.activeSlot > 0 && !aAttachmentTracker.scoped) {
                                            Executor executor = g.getExecutor();
                                            if (executor != null) {
                                                try {
                                                    executor.execute(new ControlTask(g, 1));
                                                } catch (RejectedExecutionException aException) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (g.processingThread != null) {
                        if (event.type == 2) {
                            PressEvent aPressEvent = (PressEvent) event;
                            if (aPressEvent.level == 2 && aPressEvent.offset == 272) {
                                if (PointerOverlay.getInstance().ready) {
                                    return false;
                                }
                                DraggableWindowView graphWindow = g.recognizerCache;
                                if (graphWindow != null && graphWindow.isAttached()) {
                                    RecoilGraphView aRecoilGraphView = g.recognizerCache;
                                    aRecoilGraphView.mainHandler.post(new ListUpdateTask(aRecoilGraphView, aPressEvent.active, 2));
                                }
                                RecoilController aRecoilWorker = g.recoilWorker;
                                if (aRecoilWorker != null) {
                                    if (aPressEvent.active) {
                                        aRecoilWorker.start();
                                    } else {
                                        aRecoilWorker.stop();
                                    }
                                }

                                if (aPressEvent.active) {
                                    if (g.horizontalRecoilEnabled && g.horizontalRegion != null) {
                                        if (g.processingHandler != null) {
                                            g.processingHandler.removeCallbacks(g.pendingPollTask);
                                        }
                                        if (g.processingHandler != null) {
                                            g.processingHandler.postDelayed(g.pendingPollTask, 250);
                                        }
                                    }
                                } else {
                                    g.cancelPending();
                                }
                            }
                        }

                        RecognitionConfigManager aRecognitionConfigManager = RecognitionConfigManager.getInstance();
                        Rect scopeRect = aRecognitionConfigManager.getSlotRect(AttachmentSlot.SCOPE_TOGGLE);
                        if (scopeRect != null) {
                            Rect switchRect = aRecognitionConfigManager.getSlotRect(AttachmentSlot.SCOPE);
                            Rect highMagRect = aRecognitionConfigManager.getSlotRect(AttachmentSlot.SIGHT_2);
                            Rect lowMagRect = aRecognitionConfigManager.getSlotRect(AttachmentSlot.LOW_MAGNIFICATION);
                            int eventType = event.type;

                            if (eventType == 5) {
                                TouchEvent aTouchEvent = (TouchEvent) event;
                                int actionType = aTouchEvent.top;
                                Size size = DispatchHolder.getWindowHolder().getLandscapeSize();
                                int sX = aTouchEvent.scaleWidth(size.getHeight());
                                int sY = aTouchEvent.scaleHeight(size.getWidth());
                                android.view.Display display = ((WindowManager) DispatchHolder
                                        .getWindowHolder().target)
                                        .getDefaultDisplay();

                                final int rotation = display.getRotation();
                                if (rotation == android.view.Surface.ROTATION_90) {
                                    int temp = size.getHeight() - sX;
                                    sX = sY;
                                    sY = temp;
                                } else if (rotation == android.view.Surface.ROTATION_270) {
                                    int temp = size.getWidth() - sY;
                                    sY = sX;
                                    sX = temp;
                                }

                                if (aTouchEvent.width == 1) {
                                    if (scopeRect.contains(sX, sY)) {
                                        if (g.scopeMode == 1 && g.trackedTargetX == -1) {
                                            g.trackedTargetX = actionType;
                                        }
                                        g.setRecoilActive(true);
                                    }

                                    if (switchRect != null && RecoilManager.isInsideCircle(switchRect, sX, sY)) {
                                        if (g.lastMagnificationState == -1) {
                                            g.lastMagnificationState = actionType;
                                        }
                                        g.toggleScope();
                                    }

                                    if (g.pendingY == -1 && g.mergedRegion != null
                                            && g.mergedRegion.contains(sX, sY)) {
                                        g.pendingY = actionType;
                                        boolean hasHigh = RecoilManager.isInsideCircle(highMagRect, sX, sY);
                                        boolean hasLow = RecoilManager
                                                .isInsideCircle(lowMagRect, sX, sY);
                                        if (hasHigh) {
                                            g.cachedRecoilFlag = Boolean.TRUE;
                                        } else if (hasLow) {
                                            g.cachedRecoilFlag = Boolean.FALSE;
                                        }
                                    }
                                } else if (aTouchEvent.width == 2) {
                                    if (actionType == g.pendingY) {
                                        if (highMagRect != null
                                                && RecoilManager.isInsideCircle(highMagRect, sX, sY)) {
                                            g.cachedRecoilFlag = Boolean.TRUE;
                                        } else if (lowMagRect != null
                                                && RecoilManager
                                                        .isInsideCircle(lowMagRect, sX, sY)) {
                                            g.cachedRecoilFlag = Boolean.FALSE;
                                        }
                                    }
                                } else if (aTouchEvent.width == 3) {
                                    if (g.scopeMode == 1 && actionType == g.trackedTargetX) {
                                        g.trackedTargetX = -1;
                                        g.setRecoilActive(false);
                                    } else if (g.scopeMode == 0 && scopeRect.contains(sX, sY)) {
                                        g.setRecoilActive(false);
                                    }

                                    if (actionType == g.lastMagnificationState) {
                                        g.lastMagnificationState = -1;
                                    }

                                    if (actionType == g.pendingY) {
                                        boolean hasHigh = highMagRect != null
                                                && RecoilManager.isInsideCircle(highMagRect, sX, sY);
                                        boolean hasLow = lowMagRect != null
                                                && RecoilManager
                                                        .isInsideCircle(lowMagRect, sX, sY);
                                        if (hasHigh) {
                                            g.setMagnificationActive(true);
                                        } else if (hasLow) {
                                            g.setMagnificationActive(false);
                                        } else {
                                            if (g.cachedRecoilFlag != null) {
                                                g.setMagnificationActive(g.cachedRecoilFlag);
                                            }
                                        }
                                        g.pendingY = -1;
                                        g.cachedRecoilFlag = null;
                                    }
                                }
                            }

                            if (eventType == 2) {
                                PressEvent aPressEvent = (PressEvent) event;
                                int keyCode = aPressEvent.offset;
                                boolean isActive = aPressEvent.active;
                                KeyInputManager aKeyInputManager = KeyInputManager.getInstance();
                                ArrayList<Rect> rects = aKeyInputManager.getTouchRects(keyCode);

                                boolean scopeHit = false;
                                boolean switchHit = false;
                                boolean highMagHit = false;
                                boolean lowMagHit = false;

                                for (Rect rect : rects) {
                                    if (Rect.intersects(rect, scopeRect))
                                        scopeHit = true;
                                    if (switchRect != null && Rect.intersects(rect, switchRect))
                                        switchHit = true;
                                    if (RecoilManager
                                            .isInsideCircle(highMagRect, rect.centerX(), rect.centerY()))
                                        highMagHit = true;
                                    if (RecoilManager
                                            .isInsideCircle(lowMagRect, rect.centerX(), rect.centerY()))
                                        lowMagHit = true;
                                }

                                if (isActive) {
                                    if (scopeHit) {
                                        if (g.scopeMode == 1 && g.trackedTargetY == -1) {
                                            g.trackedTargetY = keyCode;
                                        }
                                        g.setRecoilActive(true);
                                    }
                                    if (switchHit) {
                                        if (g.pendingX == -1) {
                                            g.pendingX = keyCode;
                                        }
                                        g.toggleScope();
                                    }
                                    if (highMagHit) {
                                        g.setMagnificationActive(true);
                                    }
                                    if (lowMagHit) {
                                        g.setMagnificationActive(false);
                                    }
                                } else {
                                    if (g.scopeMode == 1 && keyCode == g.trackedTargetY) {
                                        g.trackedTargetY = -1;
                                        g.setRecoilActive(false);
                                    } else if (g.scopeMode == 0 && scopeHit) {
                                        g.setRecoilActive(false);
                                    }
                                    if (keyCode == g.pendingX) {
                                        g.pendingX = -1;
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
        }
    }
}

/*
 * Packs a deferred action into one Runnable: an int kind selects the action, and target and
 * payload are cast to the types that kind expects when run executes. Kinds 0 to 28 each perform
 * one UI update, listener fan-out or manager reset; any other kind falls to the default branch,
 * which treats target as a ConfigListener and payload as a String. The constructor does not check
 * that target and payload match kind, so a mismatch surfaces only as a ClassCastException inside
 * run. The second constructor fixes kind to 24 for a RecoilManager and a Rect.
 */
package app.settings3;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import moe.heroman.eventtest.AppBinderImpl;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.AuthSession;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

import app.activation.ActivationDispatcher;
import app.bridge.EventDispatcher;
import app.config.ConfigListener;
import input.keys.KeyEventFilter;
import input.keys.MouseRelInputManager;
import app.overlay2.OverlayEvent;
import app.overlay2.OverlayWindowManager;
import app.overlay3.Bundle2;
import app.overlay3.BundleItem;
import app.overlay3.BundlePickerView;
import app.overlay3.ConfigCallback;
import app.overlay3.ConfigChangeListener;
import app.overlay3.ConfigLoadCallback;
import app.overlay3.ConfigLoadCallback2;
import app.overlay3.GraphEditorView;
import app.overlay3.DPadButton;
import app.overlay3.FloatingPanelView;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.NodeGraphView;
import app.overlay3.OverlayCallback;
import app.overlay3.PatternCallback;
import app.overlay3.PatternResultPresenter;
import app.recoil.CallbackHolder;
import app.recoil.DirectionNudger;
import app.recoil.EventMessage;
import app.recoil.GeneralPlugin;
import app.recoil.GeneralRecognitionController;
import app.recoil.GeneralRecoilPlugin;
import app.recoil.GeneralMenuItem;
import app.recoil.RecogBarView;
import app.recoil2.RecoilManager;
import app.ui2.SelectionCallback;
import app.task.TaskHolder;
import app.ui.Event;
import eventauth.RecordListener;
import eventauth.SessionRecord;

public final class UiTask implements Runnable {
    /**
     * Selects the switch branch in run; values outside 0 to 28 use the default branch.
     */
    public final int kind;
    /**
     * Action argument, cast per kind; only kinds 18 and 21 check it for null before use.
     */
    public final Object payload;
    /**
     * Object the action is applied to, cast per kind.
     */
    public final Object target;

    public UiTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // The flag is not used.
    public UiTask(RecoilManager recoilManager, Rect rect, boolean flag) {
        this.kind = 24;
        this.target = recoilManager;
        this.payload = rect;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (kind) {
            // Kind 0: target is a TextView and payload its new text.
            case 0:
                ((TextView) obj2).setText((String) obj);
                return;
            case 1:
                // Kinds 1 to 3 differ only in the fragment type behind the ActivationDispatcher's
                // target: ShizukuFragment, DeveloperOptionsFragment and AdbSetupFragment. Each
                // shows payload as a long toast in that fragment's context.
                final String shizukuMessage = (String) obj;
                Toast.makeText(((ShizukuFragment) ((ActivationDispatcher) obj2).target).getContext(), shizukuMessage, Toast.LENGTH_LONG).show();
                return;
            case 2:
                final String developerMessage = (String) obj;
                Toast.makeText(((DeveloperOptionsFragment) ((ActivationDispatcher) obj2).target).getContext(), developerMessage, Toast.LENGTH_LONG).show();
                return;
            case 3:
                final String adbMessage = (String) obj;
                Toast.makeText(((AdbSetupFragment) ((ActivationDispatcher) obj2).target).getContext(), adbMessage, Toast.LENGTH_LONG).show();
                return;
            case 4:
                String text = (String) obj;
                RecogBarView recogBarView = (RecogBarView) obj2;
                // The field is set directly, so both calls follow: requestLayout re-measures for
                // the new text and invalidate redraws it.
                recogBarView.text = text;
                recogBarView.requestLayout();
                recogBarView.invalidate();
                return;
            case 5:
                ((ResourcesCompat.FontCallback) obj2).onFontRetrieved((Typeface) obj);
                return;
            case 6:
                AppBinderImpl.showToastOnMain((AppBinderImpl) obj2, (String) obj);
                return;
            case 7:
                EventDispatcher dispatcher = (EventDispatcher) obj2;
                Event[] events = (Event[]) obj;
                // Listeners are copied to an array first, so changes to the list during dispatch
                // do not affect this pass. Each event goes to the filters in order until one
                // accept returns true; later filters never see that event, and an event no filter
                // accepts is dropped. Example: with filters A, B and C and B accepting, C is
                // skipped.
                Object[] filters = dispatcher.listeners.toArray();
                for (Event event : events) {
                    for (Object filter : filters) {
                        if (((KeyEventFilter) filter).accept(event)) {
                            break;
                        }
                    }
                }
                return;
            case 8:
                EventDispatcher eventDispatcher = (EventDispatcher) obj2;
                Event[] mouseEvents = (Event[]) obj;
                MouseRelInputManager mouseRelInputManager = eventDispatcher.handler;
                // With no mouse handler set, the whole batch is dropped; otherwise every event
                // goes to it in order, with no filtering.
                if (mouseRelInputManager == null) {
                    return;
                }
                for (Event event : mouseEvents) {
                    mouseRelInputManager.accept(event);
                }
                return;
            case 9:
                FloatingPanelView floatingPanelView = (FloatingPanelView) obj2;
                EditText editText = (EditText) obj;
                // Focus comes before showSoftInput, since the input method attaches to the focused
                // view. Flag 1 is InputMethodManager.SHOW_IMPLICIT, and a null manager skips the
                // keyboard.
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) floatingPanelView.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                    return;
                }
                return;
            case 10:
                SelectionCallback selectionCallback = (SelectionCallback) obj2;
                final Bundle2 chosenBundle = (Bundle2) obj;
                final FloatingPanelView panel = (FloatingPanelView) selectionCallback.target;
                // The placeholder is cleared and the selection set before refreshBundleList runs
                // with the panel's current category.
                panel.placeholderLayout = null;
                panel.selectedBundle = chosenBundle;
                panel.refreshBundleList(panel.selectedCategory);
                ConfigChangeListener bundleChangeListener = panel.configChangeListener;
                if (bundleChangeListener != null) {
                    // Only when a change listener is set: the recognition controller reloads its
                    // pattern if both it and its scopeState exist, and the bar's config name is
                    // refreshed if the bar view exists.
                    GeneralPlugin generalPlugin = ((GeneralMenuItem) ((CallbackHolder) bundleChangeListener).target).plugin;
                    GeneralRecognitionController generalRecognitionController = generalPlugin.owner.recoilController;
                    if (generalRecognitionController != null && generalRecognitionController.scopeState != null) {
                        generalRecognitionController.scopeState.reloadPattern();
                    }
                    GeneralRecoilPlugin generalRecoilPlugin = generalPlugin.owner;
                    if (generalRecoilPlugin.barView != null) {
                        GeneralPatternConfigManager generalPatternConfigManager = GeneralPatternConfigManager.getInstance();
                        // The bar shows the name of the manager's active config, not chosenBundle's
                        // name. When no config matches the active id, the name is cleared to null.
                        Bundle2 activeConfig = generalPatternConfigManager.findConfig(generalPatternConfigManager.activeConfigId);
                        if (activeConfig != null) {
                            generalRecoilPlugin.barView.setConfigName(activeConfig.name);
                        } else {
                            generalRecoilPlugin.barView.setConfigName(null);
                        }
                    }
                }
                // Sent whether or not a change listener was set.
                OverlayWindowManager.getInstance().notifyListeners(OverlayEvent.CONFIG_CHANGED);
                // Set again after the listeners run, so updateActionButtons always sees
                // chosenBundle whatever the callbacks did to the field.
                panel.selectedBundle = chosenBundle;
                panel.updateActionButtons();
                return;
            case 11:
                PatternResultPresenter patternResultPresenter = (PatternResultPresenter) obj2;
                Bundle2 loadedBundle = (Bundle2) obj;
                FloatingPanelView resultPanel = patternResultPresenter.presenter;
                // The loading indicator is hidden first. The loop looks for the first TextView
                // child of officialList whose text equals label_other, and a match switches to the
                // "personal" category. In both outcomes the same success message, formatted with
                // loadedBundle's name, is sent once through FloatingService.instance.
                resultPanel.setLoading(false);
                for (int i = 0; i < resultPanel.officialList.getChildCount(); i++) {
                    View child = resultPanel.officialList.getChildAt(i);
                    if ((child instanceof TextView) && ((TextView) child).getText().toString().equals(resultPanel.getContext().getString(R.string.label_other))) {
                        resultPanel.selectCategory((TextView) child, "personal");
                        FloatingService floatingService = FloatingService.instance;
                        Context context = resultPanel.getContext();
                        String successFormat = context.getString(R.string.msg_cloud_pattern_auth_success);
                        String bundleName = loadedBundle.name;
                        floatingService.dispatchToController(String.format(successFormat, bundleName));
                        return;
                    }
                }
                // Reached only when no child matched; the category is left as it was.
                FloatingService panelService = FloatingService.instance;
                Context panelContext = resultPanel.getContext();
                String panelFormat = panelContext.getString(R.string.msg_cloud_pattern_auth_success);
                String panelBundleName = loadedBundle.name;
                panelService.dispatchToController(String.format(panelFormat, panelBundleName));
                return;
            case 12:
                BundlePickerView bundlePickerView = (BundlePickerView) obj2;
                EditText pickerField = (EditText) obj;
                // Same focus-then-keyboard steps as kind 9, for the picker's field.
                pickerField.requestFocus();
                InputMethodManager imm = (InputMethodManager) bundlePickerView.getContext().getSystemService("input_method");
                if (imm != null) {
                    imm.showSoftInput(pickerField, 1);
                    return;
                }
                return;
            case 13:
                SelectionCallback pickerCallback = (SelectionCallback) obj2;
                final BundleItem bundleItem = (BundleItem) obj;
                final BundlePickerView picker = (BundlePickerView) pickerCallback.target;
                // Mirrors kind 10 for BundlePickerView: the toolbar layout is cleared, the
                // selection set and the list refreshed for currentTab. The listener side here only
                // asks the graph editor to save its current bundle, and only when that editor
                // exists.
                picker.toolbarLayout = null;
                picker.selectedBundle = bundleItem;
                picker.refreshBundleList(picker.currentTab);
                ConfigChangeListener configChangeListener = picker.configListener;
                if (configChangeListener != null) {
                    GraphEditorView configPanel = ((DirectionNudger) configChangeListener).view;
                    if (configPanel != null) {
                        configPanel.saveCurrentBundle();
                    }
                }
                OverlayWindowManager.getInstance().notifyListeners(OverlayEvent.CONFIG_CHANGED);
                // Reassigned after CONFIG_CHANGED for the same reason as in kind 10.
                picker.selectedBundle = bundleItem;
                picker.updateActionButtons();
                return;
            case 14:
                OverlayCallback overlayCallback = (OverlayCallback) obj2;
                BundleItem loadedItem = (BundleItem) obj;
                BundlePickerView resultPicker = overlayCallback.panel;
                // Mirrors kind 11: the first child labelled label_other switches to the "personal"
                // tab, and the success message with loadedItem's name is sent in either case.
                resultPicker.setLoadingVisible(false);
                for (int i = 0; i < resultPicker.officialList.getChildCount(); i++) {
                    View child = resultPicker.officialList.getChildAt(i);
                    if ((child instanceof TextView) && ((TextView) child).getText().toString().equals(resultPicker.getContext().getString(R.string.label_other))) {
                        resultPicker.selectTab((TextView) child, "personal");
                        FloatingService floatingService = FloatingService.instance;
                        Context context = resultPicker.getContext();
                        String successFormat = context.getString(R.string.msg_cloud_pattern_auth_success);
                        String bundleName = loadedItem.name;
                        floatingService.dispatchToController(String.format(successFormat, bundleName));
                        return;
                    }
                }
                FloatingService pickerService = FloatingService.instance;
                Context pickerContext = resultPicker.getContext();
                String pickerFormat = pickerContext.getString(R.string.msg_cloud_pattern_auth_success);
                String pickerBundleName = loadedItem.name;
                pickerService.dispatchToController(String.format(pickerFormat, pickerBundleName));
                return;
            // Kinds 15, 16, 17, 19, 20 and 23 only forward payload as a String to the target's
            // onMessage.
            case 15:
                ((ConfigLoadCallback) obj2).onMessage((String) obj);
                return;
            case 16:
                ((PatternResultPresenter) obj2).onMessage((String) obj);
                return;
            case 17:
                ((TaskHolder) obj2).onMessage((String) obj);
                return;
            case 18:
                GeneralPatternConfigManager patternManager = (GeneralPatternConfigManager) obj2;
                PatternCallback patternCallback = (PatternCallback) obj;
                // The pending pattern is applied while configs and the active id are still in
                // place. The reset that follows clears the user id, configs and active id and
                // releases the token. The callback, if any, runs last, when the manager is already
                // empty.
                patternManager.applyPendingPattern(new EventMessage(4));
                patternManager.currentUserId = null;
                patternManager.configs.clear();
                patternManager.activeConfigId = null;
                patternManager.releaseToken();
                if (patternCallback != null) {
                    patternCallback.onDone();
                    return;
                }
                return;
            case 19:
                ((OverlayCallback) obj2).onMessage((String) obj);
                return;
            case 20:
                ((TaskHolder) obj2).onMessage((String) obj);
                return;
            case 21:
                GeneralRecognitionConfigManager generalRecognitionConfigManager = (GeneralRecognitionConfigManager) obj2;
                ConfigCallback configCallback = (ConfigCallback) obj;
                // Same reset as kind 18 but without applying a pending pattern first;
                // configCallback may be null.
                generalRecognitionConfigManager.userId = null;
                generalRecognitionConfigManager.configs.clear();
                generalRecognitionConfigManager.activeConfigGuid = null;
                generalRecognitionConfigManager.releaseToken();
                if (configCallback != null) {
                    configCallback.onDone();
                    return;
                }
                return;
            case 22:
                TaskHolder taskHolder = (TaskHolder) obj2;
                ArrayList buttons = (ArrayList) obj;
                NodeGraphView nodeGraphView = (NodeGraphView) taskHolder.target;
                // An empty list leaves the current nodes untouched instead of clearing them.
                if (buttons.isEmpty()) {
                    return;
                }
                nodeGraphView.nodes.clear();
                Iterator it = buttons.iterator();
                while (it.hasNext()) {
                    DPadButton source = (DPadButton) it.next();
                    // Each node is a new DPadButton built from the source's type, center and
                    // radius, with the label copied after construction, so later changes to the
                    // graph's nodes do not touch the source buttons.
                    DPadButton copy = new DPadButton(source.type, source.centerX, source.centerY, source.radius);
                    copy.label = source.label;
                    nodeGraphView.nodes.add(copy);
                }
                nodeGraphView.invalidate();
                return;
            case 23:
                ((ConfigLoadCallback2) obj2).onMessage((String) obj);
                return;
            case 24:
                Rect rect = (Rect) obj;
                RecoilManager recoilManager = (RecoilManager) obj2;
                // The rectangle is submitted first; the magnifier is marked inactive and the
                // pending flag cleared only after submitTarget returns.
                recoilManager.submitTarget(rect);
                recoilManager.magnifierState.active = false;
                recoilManager.recoilPending = false;
                return;
            // Delivers one record to a single listener; kind 27 does the same for a whole list.
            case 25:
                ((RecordListener) obj2).onRecord((SessionRecord) obj);
                return;
            case 26:
                String str4 = (String) obj;
                ArrayList arrayList2 = (ArrayList) obj2;
                // Size is read once before the loop, so listeners added by a callback during this
                // pass are not called. Each listener gets the same error string in list order.
                int size = arrayList2.size();
                for (int i4 = 0; i4 < size; i4++) {
                    ((RecordListener) arrayList2.get(i4)).onError(str4);
                }
                return;
            case 27:
                SessionRecord sessionRecord = (SessionRecord) obj;
                ArrayList arrayList3 = (ArrayList) obj2;
                int size2 = arrayList3.size();
                // Same indexed fan-out as kind 26, delivering one SessionRecord to each listener.
                for (int i5 = 0; i5 < size2; i5++) {
                    ((RecordListener) arrayList3.get(i5)).onRecord(sessionRecord);
                }
                return;
            case 28:
                String str5 = (String) obj;
                AuthSession authSession = (AuthSession) obj2;
                int i6 = NativeAuth.activateSession(str5);
                // Listeners always receive a snapshot, whatever NativeAuth.activateSession returns. A nonzero
                // return also triggers notifyError.
                authSession.notifyListeners(AuthSession.snapshot());
                if (i6 != 0) {
                    authSession.notifyError(NativeAuth.getLastErrorMessage());
                    return;
                }
                return;
            // Every kind not matched above, including negative values, lands here.
            default:
                ((ConfigListener) obj2).onMessage((String) obj);
                return;
        }
    }
}

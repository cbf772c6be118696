package app.task;

import app.action.ContainerWidget;
import app.action.ContinuousTapItem;
import app.action.DelayConfig;
import app.action.SpacerWidget;
import app.action.SwipeItem;
import app.bridge.ViewManagerDelegate;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.overlay3.BundlePickerView;
import app.overlay3.ConfigCallback;
import app.overlay3.FloatingPanelView;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.PatternCallback;
import app.overlay3.PatternLoadCallback;
import app.recoil.EventMessage;
import app.recoil.GeneralMenuItem;
import app.recoil.GeneralRecognitionController;
import app.recoil.MouseSettingsView;
import app.recoil.OverlayBinding;
import app.recoil.RecoilController;
import app.recoil.RecoilSliderOverlay;
import app.settings2.ActionEditorView;
import app.settings2.OptionPanel;
import app.settings2.PlaybackSettingsView;
import app.settings2.SettingsPanel;
import app.ui.UiUtils;
import app.ui2.ToolbarItemListener;
import app.ui2.DispatchHolder;
import settings.SensitivitySettings;

import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.internal.connection.ExchangeFinder;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RoutePlanner;

import app.plugin.PluginTask;

import app.editor.EditorRequest;

import common.Logger2;

import app.menu.MenuContext;

import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

import app.popup.SessionCallback;

import text.BallClickListener;

import androidx.core.util.ObjectsCompat;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One holder type serves many callbacks. kind fixes what target holds and which branch each
 * callback takes, so a holder must only receive callbacks that match its kind.
 */
public final class TaskHolder implements ProfileInstaller.DiagnosticsCallback, ExchangeFinder, PluginTask, OnApplyWindowInsetsListener, PatternLoadCallback, PatternCallback, ConfigCallback, SessionCallback {

    public TaskHolder(EditText entry) {
        this.kind = 11;
        this.target = entry;
    }

    public TaskHolder(ThreadFactory loop) {
        this.kind = 10;
        // No core threads, unbounded maximum, and a queue that holds nothing: each task is handed
        // straight to an idle thread or a new one. Idle threads exit after 60 seconds.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), loop);
    }

    public TaskHolder(TextView selector) {
        this.kind = 12;
        this.target = new BallClickListener(selector);
    }

    public TaskHolder(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public Headers toRequest() {
        return Headers.of(
                ((ArrayList<String>) target).toArray(new String[0]));
    }

    /**
     * target holds name and value pairs, with names at even indexes. The name is compared without
     * regard to case.
     */
    public void removeEntry(String headerName) {
        ArrayList<String> list = (ArrayList<String>) target;

        for (int i = 0; i < list.size(); i += 2) {
            if (headerName.equalsIgnoreCase(list.get(i))) {
                // Removing index i twice drops the name and then the value that has shifted into
                // its place.
                list.remove(i);
                list.remove(i);
                // Step back so the next pass re-examines index i, which now holds the following
                // pair. For example, [A,1,B,2] with A removed becomes [B,2], and B is checked at
                // index 0.
                i -= 2;
            }
        }
    }

    @Override
    public void onDone() {
        switch (kind) {

            case 19:
                if (((OverlayBinding) target).controller.scopeState != null) {
                    ((OverlayBinding) target).controller.scopeState.reloadPattern();
                }
                return;

            case 20:
                if (((OverlayBinding) target).controller.scopeState != null) {
                    ((OverlayBinding) target).controller.scopeState.reloadPattern();
                }
                return;

            case 21:
                ToolbarItemListener data21 = (ToolbarItemListener) target;
                GeneralMenuItem.deactivate((GeneralMenuItem) data21.item, data21.menu);
                return;

            case 24:
                FloatingPanelView bundleListView = (FloatingPanelView) ((ViewManagerDelegate) target).second;
                bundleListView.refreshBundleList(bundleListView.selectedCategory);
                return;

            case 25:
                BundlePickerView bundlePickerView = (BundlePickerView) ((ViewManagerDelegate) target).second;
                bundlePickerView.refreshBundleList(bundlePickerView.currentTab);
                return;

            // Other kinds forward to a wrapped PatternCallback. A null target, as left by kind 29,
            // is ignored.
            default:
                PatternCallback listener = (PatternCallback) target;
                if (listener != null) {
                    listener.onDone();
                }
        }
    }

    @Override
    public void onReady() {
        switch (kind) {
            case 18:
                GeneralRecognitionController controller = (GeneralRecognitionController) target;
                String errorMessage = controller.context.getString(R.string.error_load_general_config);
                FloatingService.instance.dispatchToController(errorMessage);
                return;

            // Clears everything buffered for the view; no load is queued any more.
            default:
                MouseSettingsView view = (MouseSettingsView) target;
                view.pendingScheduled = false;
                view.pendingValue = null;
                view.pending.clear();
        }
    }

    @Override
    public RealConnection find() {
        try {
            IOException firstException = null;

            // Planning repeats until the call is canceled, a plan completes, or no route is left
            // after an IOException.
            while (!((RoutePlanner) target).isCanceled()) {
                try {
                    RoutePlanner.Plan holder = ((RoutePlanner) target).plan();

                    if (!holder.isReady()) {
                        RoutePlanner.ConnectResult callback = holder.connectTcp();

                        if ((callback.getNextPlan() == null) && (callback.getThrowable() == null)) {
                            // The fallback is tried only when the first connect gave neither a
                            // next plan nor a failure.
                            callback = holder.connectTlsEtc();
                        }

                        RoutePlanner.Plan next = callback.getNextPlan();
                        Throwable throwable = callback.getThrowable();

                        if (throwable != null) {
                            // An IOException is caught below and may lead to another attempt. Any
                            // other throwable leaves the method.
                            throw throwable;
                        }

                        if (next != null) {
                            ((RoutePlanner) target).getDeferredPlans().addFirst(next);
                            continue;
                        }
                    }

                    return holder.handleSuccess();
                } catch (IOException ex) {
                    if (firstException == null) {
                        firstException = ex;
                    } else {
                        // Only the first IOException is thrown. Later ones are attached to it as
                        // suppressed, so the full history is kept.
                        firstException.addSuppressed(ex);
                    }

                    // With no further route, the collected failure is thrown.
                    if (!((RoutePlanner) target).hasNext((RealConnection) null)) {
                        throw firstException;
                    }
                }
            }

            Logger2.fail("Canceled");
            return null;
        } catch (Throwable thrown) {
            // Checked exceptions pass through unchanged without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Single-value variant of onRange. The second value is always -1, and the kinds map to the
     * same panels as in onRange and onCancel.
     */
    @Override
    public void onResult(int left) {
        switch (kind) {
            case 5:
                ((DelayConfig) ((OptionPanel) target).settings).count = left;
                ((DelayConfig) ((OptionPanel) target).settings).remaining = -1;
                OptionPanel.finishDelayCapture(((OptionPanel) target), true);
                return;

            case 6:
                ContinuousTapItem item6 = ((SettingsPanel) target).settings;
                item6.layer = left;
                item6.pointerId = -1;
                SettingsPanel.resetState(((SettingsPanel) target), true);
                return;

            case 7:
                SwipeItem item7 = ((PlaybackSettingsView) target).settings;
                item7.layer = left;
                item7.pointerId = -1;
                PlaybackSettingsView.reset(((PlaybackSettingsView) target), true);
                return;

            case 8:
                ActionEditorView editor8 = (ActionEditorView) target;
                ContainerWidget widget8 = editor8.model;

                // A value matching an existing range is rejected with a message, and the editor is
                // closed as not applied.
                boolean duplicate = ActionEditorView.hasSameRange(editor8, left, -1);
                if (duplicate) {
                    Toast.makeText(editor8.getContext(), R.string.transform_invalid_value, Toast.LENGTH_LONG).show();
                    ActionEditorView.reset(editor8, false);
                } else {
                    widget8.setLayer(left);
                    widget8.resetRemaining(-1);
                    ActionEditorView.reset(editor8, true);
                }
                return;

            default:
                SpacerWidget spacer0 = (SpacerWidget) ((OptionPanel) target).settings;
                spacer0.layer = left;
                spacer0.sortOrder = -1;
                OptionPanel.finishSpacerCapture(((OptionPanel) target), true);
        }
    }

    @Override
    public void onCancel() {
        switch (kind) {
            case 5:
                OptionPanel.finishDelayCapture((OptionPanel) target, false);
                return;

            case 6:
                SettingsPanel.resetState((SettingsPanel) target, false);
                return;

            case 7:
                PlaybackSettingsView.reset((PlaybackSettingsView) target, false);
                return;

            case 8:
                ActionEditorView.reset((ActionEditorView) target, false);
                return;

            default:
                OptionPanel.finishSpacerCapture((OptionPanel) target, false);
        }
    }

    @Override
    public RoutePlanner getRoutePlanner() {
        return (RoutePlanner) this.target;
    }

    /**
     * Work is done only when the insets differ from the last ones applied. Repeated identical
     * dispatches do no layout. CoordinatorLayout keeps the last insets and its status bar flag
     * private, so both are set by reflection.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat v1Insets) {
        WindowInsetsCompat insetsImpl = v1Insets;
        CoordinatorLayout layout = (CoordinatorLayout) target;

        if (!ObjectsCompat.equals(layout.getLastWindowInsets(), v1Insets)) {
            setPrivateField(layout, "mLastInsets", v1Insets);
            boolean hasTopInset = v1Insets.getSystemWindowInsetTop() > 0;
            setPrivateField(layout, "mDrawStatusBarBackground", hasTopInset);
            // Drawing is skipped only when there is neither a status bar background nor a view
            // background.
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);

            if (!insetsImpl.isConsumed()) {
                int childCount = layout.getChildCount();

                // Children that do not fit system windows are skipped. Each child's behavior is
                // offered the insets in turn; the walk stops once one has consumed them.
                for (int i = 0; i < childCount; i++) {
                    View child = layout.getChildAt(i);
                    if (!ViewCompat.getFitsSystemWindows(child)) {
                        continue;
                    }

                    CoordinatorLayout.LayoutParams layoutParams =
                            (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                    if (layoutParams.getBehavior() != null && (insetsImpl = layoutParams.getBehavior()
                            .onApplyWindowInsets(layout, child, insetsImpl)).isConsumed()) {
                        break;
                    }
                }
            }

            layout.requestLayout();
        }

        // The insets are returned as the behaviors left them.
        return insetsImpl;
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
    }

    @Override
    public void onResultReceived(int resultCode, Object result) {
        String label = "";

        switch (resultCode) {
            case 1:
                label = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                label = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                label = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                label = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                label = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                label = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                label = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                label = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                label = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                label = "RESULT_DELETE_SKIP_FILE_SUCCESS";
        }

        // Only codes 6, 7 and 8 arrive with a Throwable in result, so only they are logged with
        // it.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", label, (Throwable) result);
        }

        ((ProfileInstallReceiver) target).setResultCode(resultCode);
    }

    @Override
    public void onRange(int start, int end) {
        switch (kind) {
            case 5:
                ((DelayConfig) ((OptionPanel) target).settings).count = start;
                ((DelayConfig) ((OptionPanel) target).settings).remaining = end;
                OptionPanel.finishDelayCapture(((OptionPanel) target), true);
                return;

            case 6:
                ContinuousTapItem item6 = ((SettingsPanel) target).settings;
                item6.layer = start;
                item6.pointerId = end;
                SettingsPanel.resetState(((SettingsPanel) target), true);
                return;

            case 7:
                SwipeItem item7 = ((PlaybackSettingsView) target).settings;
                item7.layer = start;
                item7.pointerId = end;
                PlaybackSettingsView.reset(((PlaybackSettingsView) target), true);
                return;

            case 8:
                ActionEditorView editor8 = (ActionEditorView) target;
                ContainerWidget widget8 = editor8.model;

                boolean duplicate = ActionEditorView.hasSameRange(editor8, start, end);
                if (duplicate) {
                    Toast.makeText(editor8.getContext(), R.string.transform_invalid_value, Toast.LENGTH_LONG).show();
                    ActionEditorView.reset(editor8, false);
                } else {
                    widget8.setLayer(start);
                    widget8.resetRemaining(end);
                    ActionEditorView.reset(editor8, true);
                }
                return;

            default:
                SpacerWidget spacer0 = (SpacerWidget) ((OptionPanel) target).settings;
                spacer0.layer = start;
                spacer0.sortOrder = end;
                OptionPanel.finishSpacerCapture(((OptionPanel) target), true);
        }
    }

    /**
     * Kinds built with a RecoilController target use start and stop.
     */
    @Override
    public void start() {
        ((RecoilController) this.target).start();
    }

    @Override
    public void stop() {
        ((RecoilController) this.target).stop();
    }

    @Override
    public void onPatternLoaded(SensitivitySettings settings) {
        switch (kind) {

            case 18:
                GeneralRecognitionController controller = (GeneralRecognitionController) target;

                DraggableWindowView currentPanel = controller.configPanel;
                // A panel that is already showing is left as it is and not rebuilt.
                if (currentPanel != null && currentPanel.isAttached()) {
                    return;
                }

                int categoryIndex = controller.quickAdjust ? 1 : 0;
                String scope = SensitivitySettings.scopeName(categoryIndex);

                ArrayList<String> conditions = new ArrayList<>();
                if (controller.recognizing) {
                    conditions.add("crouch");
                }
                if (controller.editing) {
                    conditions.add("prone");
                }

                List points = (List) settings.curves.get(scope);

                // A missing curve falls back to one point at (0, 0), so the overlay always has a
                // start value.
                if (points == null) {
                    points = new ArrayList();
                    ((ArrayList) points).add(new double[2]);
                }

                if (controller.configPanel == null) {
                    controller.configPanel = new RecoilSliderOverlay(controller.context);
                }

                RecoilSliderOverlay overlay = controller.configPanel;
                overlay.scopeKey = scope;
                overlay.conditions = new ArrayList(conditions);
                overlay.points = new ArrayList();

                // The points are copied so edits in the overlay do not change the list held by
                // settings.
                Iterator it = points.iterator();
                while (it.hasNext()) {
                    double[] p = (double[]) it.next();
                    overlay.points.add(new double[]{p[0], p[1]});
                }

                if (!points.isEmpty()) {
                    float startY = (float) ((double[]) points.get(0))[1];
                    overlay.baseValue = startY;
                    overlay.currentY0 = startY;
                } else {
                    overlay.baseValue = 0f;
                    overlay.currentY0 = 0f;
                }

                overlay.invalidate();

                GeneralPatternConfigManager configManager = GeneralPatternConfigManager.getInstance();
                String patternId = configManager.activeConfigId;
                if (patternId != null
                        && configManager.currentUserId != null
                        && configManager.isCurrent(configManager.currentUserId, patternId)) {

                    NativeAuth.selectScope(configManager.token, scope);
                }

                overlay.setWindowManager(controller.windowManager);

                int panelWidth = overlay.getDesiredWidth();
                int panelHeight = overlay.getDesiredHeight();

                Size screenSize = DispatchHolder.getWindowHolder().getLandscapeSize();

                // By default the panel is centred on the landscape screen.
                int targetX = (screenSize.getWidth() - panelWidth) / 2;
                int targetY = (screenSize.getHeight() - panelHeight) / 2;

                WindowManager.LayoutParams anchorParams = controller.overlayView.getLayoutParams();
                if (anchorParams != null) {
                    // With an anchor, the panel is centred under it, with an 8 dp gap below it. At
                    // density 2.0 that gap is 16 px.
                    targetX = anchorParams.x + controller.overlayView.getWidth() / 2 - panelWidth / 2;
                    targetY = anchorParams.y + controller.overlayView.getHeight()
                            + (int) (controller.context.getResources().getDisplayMetrics().density * 8f);
                }

                // The panel is kept fully on screen. For example, with a width of 1920, a panel of
                // 600 and x of 1500, x becomes 1320.
                targetX = Math.max(0, Math.min(targetX, screenSize.getWidth() - panelWidth));
                targetY = Math.max(0, Math.min(targetY, screenSize.getHeight() - panelHeight));

                WindowManager.LayoutParams wmParams =
                        DraggableWindowView.createLayoutParams(panelWidth, panelHeight);

                wmParams.x = targetX;
                wmParams.y = targetY;
                overlay.setLayoutParams(wmParams);

                // Hook UI interactions for pattern editing
                overlay.setOnActionListener(
                        new OverlayBinding(controller, settings));

                // Apply overlay visibility policy
                OverlayWindowManager overlayManager = OverlayWindowManager.getInstance();
                OverlayType overlayType = OverlayType.GENERAL_QUICK_ADJUST;

                // The overlay is registered only once per type. Later loads reuse it.
                if (overlayManager.getOverlay(overlayType) == null) {
                    overlayManager.registerOverlay(
                            new EditorRequest(overlayType, controller.configPanel));
                }

                overlayManager.requestShow(overlayType);
                return;

            default:
                MouseSettingsView view = (MouseSettingsView) target;

                view.settings = settings;
                view.pendingScheduled = false;

                HashMap pendingMap = view.pending;
                // The sensitivity set while no settings were loaded is applied now and then
                // dropped.
                if (view.pendingValue != null) {
                    settings.setSensitivity(view.pendingValue);
                    view.pendingValue = null;
                }

                Iterator entryIterator = pendingMap.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    settings.setScopeSensitivity(
                            (Integer) entry.getKey(),
                            (Integer) entry.getValue());
                }

                // Clearing the map stops the per-scope values from being applied twice.
                pendingMap.clear();

                GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
                manager.stagePattern(settings);
                // The live curve follows the staged edits, the first change's among them.
                if (view.recoilController != null && view.recoilController.scopeState != null) {
                    view.recoilController.scopeState.reloadPattern();
                }

                // The staged pattern is applied only when the view asked for a reload and the
                // manager holds one.
                if (view.reloadPending && manager.hasPendingPattern) {
                    manager.applyPendingPattern(new EventMessage(0));
                }
        }
    }

    @Override
    public void onMessage(String errorMessage) {
        switch (kind) {

            case 19:
                UiUtils.logMessage("Failed to save scaled curve: ",
                        errorMessage,
                        "GeneralRecoilModule");
                return;

            case 20:
                UiUtils.logMessage("Failed to save pattern: ",
                        errorMessage,
                        "GeneralRecoilModule");
                return;

            case 21:
                UiUtils.logMessage("Failed to save recognition config: ",
                        errorMessage,
                        "GeneralRecoilPlugin");
                FloatingService.instance.dispatchToController(
                        ((GeneralMenuItem) ((ToolbarItemListener) target).item).plugin.owner.context.getString(R.string.error_save_pattern));
                // Besides logging, kind 21 shows the save failure to the user.
                return;

            case 24:
                FloatingPanelView viewPanel = (FloatingPanelView) ((ViewManagerDelegate) target).second;
                viewPanel.refreshBundleList(viewPanel.selectedCategory);
                return;

            case 25:
                BundlePickerView bundlePicker = (BundlePickerView) ((ViewManagerDelegate) target).second;
                bundlePicker.refreshBundleList(bundlePicker.currentTab);
                return;

            // Other kinds answer a message by calling onDone on the wrapped callback, not
            // onMessage.
            default:
                PatternCallback listener = (PatternCallback) target;
                if (listener != null) {
                    listener.onDone();
                }
        }
    }

    public final int kind;
    public Object target;

    public TaskHolder(int size) {
        this.kind = size;
        switch (kind) {
            case 4:
                // The initial capacity of 20 holds ten name and value pairs before the list grows.
                ArrayList list4 = new ArrayList(20);
                this.target = list4;
                return;

            case 13:
                // Insertion order is kept and duplicates are ignored.
                LinkedHashSet set13 = new LinkedHashSet();
                this.target = set13;
                return;

            // Kind 29 leaves target null.
            case 29:
                return;

            default:
                // A connection pool on OkHttp's shared task runner.
                ConnectionPool sink = new ConnectionPool();
                this.target = sink;
        }
    }

    private static void setPrivateField(CoordinatorLayout layout, String name, Object value) {
        try {
            Field field = CoordinatorLayout.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(layout, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable is thrown as it is. The declared return type only
        // lets callers write "throw rethrow(x)", and the method never returns.
        throw (T) thrown;
    }
}

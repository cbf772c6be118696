/*
 * Drives a three-step Shizuku setup screen. onViewCreated builds one row per step with addItem,
 * seeds every step as NOT_DONE, and registers an ActivationManager listener and a Shizuku
 * permission-result listener, which onDestroyView removes. Step status lives in statusMap and each
 * step's button in buttonMap, both keyed by step number 1 to 3; setButtonStatus reads both to set
 * the button's text and enabled state. onResume and ShizukuResultListener recompute statuses from
 * whether the Shizuku package is installed, whether permission is granted and the
 * ActivationManager state, then call setButtonStatus.
 */
package app.settings3;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import rikka.shizuku.Shizuku;

import app.activation.ActivationDispatcher;
import app.activation.ActivationManager;
import app.view.EdgeInsetsHelper;
import app.overlay.ActionClickListener;
import app.settings2.ViewClickListener;
import app.ui2.ClickDispatcher;
import app.util.ColorUtil;
import moe.heroman.eventtest.R;

public class ShizukuFragment extends Fragment {
    /**
     * Row parent, set in onViewCreated; addItem needs it set first.
     */
    public LinearLayout container;
    /**
     * Shared ActivationManager singleton, kept so onDestroyView can remove the listener; null
     * before onViewCreated.
     */
    public ActivationManager shizukuState;
    /**
     * Step number to ItemStatus; setButtonStatus does nothing for a step that has no entry here.
     */
    public final HashMap statusMap = new HashMap();
    /**
     * Step number to that row's MaterialButton, filled by addItem; entries are overwritten by key
     * when the view is rebuilt.
     */
    public final HashMap buttonMap = new HashMap();
    /**
     * Created once per fragment, so the same instance is passed both to add and to remove on
     * Shizuku's listener list.
     */
    public final ShizukuResultListener resultHandler = new ShizukuResultListener(this);
    public ActivationDispatcher shizukuListener;

    public final void addItem(int step, StepInfo stepInfo) {
        // Inflated without attaching (attachToRoot false) and added at the end of container, so
        // rows appear in call order.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_flow_step, this.container, false);
        ((TextView) row.findViewById(R.id.tv_tv_number)).setText(String.valueOf(step));
        ((TextView) row.findViewById(R.id.tv_tv_text)).setText(stepInfo.title);
        ImageButton imageButton = (ImageButton) row.findViewById(R.id.btn_btn_icon);
        String infoBody = stepInfo.infoBody;
        // The info icon needs both infoTitle and infoBody; if either is null it is GONE and takes
        // no space.
        if (stepInfo.infoTitle != null && infoBody != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new ClickDispatcher(this, 8, stepInfo));
        } else {
            imageButton.setVisibility(View.GONE);
        }
        MaterialButton materialButton = (MaterialButton) row.findViewById(R.id.btn_btn_item_1);
        // Registered before setButtonStatus, which looks the button up here and returns if it is
        // missing.
        this.buttonMap.put(Integer.valueOf(step), materialButton);
        // The status for this step must already be in statusMap, or this call leaves the button's
        // initial text unchanged.
        setButtonStatus(step, stepInfo.buttonText);
        materialButton.setOnClickListener(new ActionClickListener(this, step, stepInfo, 4));
        this.container.addView(row);
    }

    /**
     * Asks PackageManager for the Shizuku manager package; NameNotFoundException means it is
     * absent. Only installation is checked, not whether the service is running.
     */
    public final boolean isShizukuInstalled() {
        try {
            requireContext().getPackageManager().getPackageInfo("moe.shizuku.privileged.api", 1);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Returns without changes if the step has no button or no status. Only NOT_DONE uses label and
     * enables the button. IN_PROGRESS and DONE show fixed text per step and disable it.
     */
    public final void setButtonStatus(int step, String label) {
        MaterialButton materialButton = (MaterialButton) this.buttonMap.get(Integer.valueOf(step));
        if (materialButton == null) {
            return;
        }
        ItemStatus itemStatus = (ItemStatus) this.statusMap.get(Integer.valueOf(step));
        if (itemStatus == null) {
            return;
        }
        int ordinal = itemStatus.ordinal();
        if (ordinal == 0) {
            materialButton.setText(label);
            materialButton.setEnabled(true);
            return;
        }
        // Ordinal 2 is DONE: steps 1 and 2 show their own done text, and every other step number
        // falls through to the step-3 text.
        if (ordinal != 1) {
            if (ordinal != 2) {
                return;
            }
            if (step == 1) {
                materialButton.setText(R.string.shizuku_step1_done);
            } else if (step == 2) {
                materialButton.setText(R.string.shizuku_step2_done);
            } else {
                materialButton.setText(R.string.shizuku_step3_done);
            }
            materialButton.setEnabled(false);
            return;
        }
        // IN_PROGRESS: steps 1 and 2 reuse their action strings while step 3 shows its running
        // text, and the button is disabled so it takes no clicks.
        if (step == 1) {
            materialButton.setText(R.string.shizuku_step1_action);
        } else if (step == 2) {
            materialButton.setText(R.string.shizuku_step2_action);
        } else {
            materialButton.setText(R.string.shizuku_step3_running);
        }
        materialButton.setEnabled(false);
    }

    /**
     * Recomputes only step 1: DONE when the package is installed, otherwise NOT_DONE. The label
     * passed is used only in the NOT_DONE case.
     */
    public final void updateStatus() {
        if (isShizukuInstalled()) {
            this.statusMap.put(1, ItemStatus.DONE);
            setButtonStatus(1, getString(R.string.shizuku_step1_action));
        } else {
            this.statusMap.put(1, ItemStatus.NOT_DONE);
            setButtonStatus(1, getString(R.string.shizuku_step1_action));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_shizuku, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        ShizukuResultListener shizukuResultListener = this.resultHandler;
        // The result listener added in onViewCreated is not left registered after this fragment's
        // onDestroyView().
        Shizuku.removeRequestPermissionResultListener(shizukuResultListener);
        // Null when onViewCreated never ran; the dispatcher is also checked before removal.
        ActivationManager activationManager = this.shizukuState;
        if (activationManager != null) {
            ActivationDispatcher activationDispatcher = this.shizukuListener;
            if (activationDispatcher != null) {
                activationManager.removeListener(activationDispatcher);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        // Runs after onViewCreated and again on each return to the screen, so statuses set earlier
        // are refreshed here.
        ItemStatus done = ItemStatus.DONE;
        super.onResume();
        updateStatus();
        ItemStatus notDone = ItemStatus.NOT_DONE;
        // Step 2 is recomputed only when Shizuku is installed; otherwise it keeps whatever status
        // it had last.
        if (isShizukuInstalled()) {
            try {
                // 0 equals PackageManager.PERMISSION_GRANTED. Any exception from the call is
                // treated as not granted.
                if (Shizuku.checkSelfPermission() == 0) {
                    this.statusMap.put(2, done);
                    setButtonStatus(2, getString(R.string.shizuku_step2_action));
                } else {
                    this.statusMap.put(2, notDone);
                    setButtonStatus(2, getString(R.string.shizuku_step2_action));
                }
            } catch (Exception unused) {
                this.statusMap.put(2, notDone);
                setButtonStatus(2, getString(R.string.shizuku_step2_action));
            }
        }
        ActivationManager activationManager = this.shizukuState;
        if (activationManager != null) {
            int state = activationManager.state;
            int mode = activationManager.mode;
            // Step 3 is updated only for modes 2 and 0, and keeps its last status for any other
            // mode. ColorUtil.ordinal(state) of 1 gives IN_PROGRESS, 2 gives DONE, and anything
            // else gives NOT_DONE.
            if (mode == 2 || mode == 0) {
                int stateOrdinal = ColorUtil.ordinal(state);
                if (stateOrdinal == 1) {
                    this.statusMap.put(3, ItemStatus.IN_PROGRESS);
                    setButtonStatus(3, getString(R.string.shizuku_step3_action));
                } else if (stateOrdinal != 2) {
                    this.statusMap.put(3, notDone);
                    setButtonStatus(3, getString(R.string.shizuku_step3_action));
                } else {
                    this.statusMap.put(3, done);
                    setButtonStatus(3, getString(R.string.shizuku_step3_action));
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.t_shizuku);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The tint is applied only when the toolbar actually returns an icon.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(ContextCompat.getColor(requireContext(), R.color.white));
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        toolbar.setTitle(R.string.shizuku_title);
        toolbar.setNavigationOnClickListener(new ViewClickListener(17, this));
        EdgeInsetsHelper.applyScrollInsets(view.findViewById(R.id.scroll_view_shizuku));
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.container_items);
        this.container = linearLayout;
        EdgeInsetsHelper.applyContentInsets(linearLayout);
        ItemStatus notDone = ItemStatus.NOT_DONE;
        // All three steps are seeded as NOT_DONE before addItem, because addItem's setButtonStatus
        // call does nothing for a step without a status.
        this.statusMap.put(1, notDone);
        this.statusMap.put(2, notDone);
        this.statusMap.put(3, notDone);
        addItem(1, new StepInfo(getString(R.string.shizuku_htp_step_1_body), getString(R.string.shizuku_htp_info_1_title), getString(R.string.shizuku_htp_info_1_body), getString(R.string.shizuku_step1_action)));
        addItem(2, new StepInfo(getString(R.string.shizuku_htp_step_2_body), getString(R.string.shizuku_htp_info_2_title), getString(R.string.shizuku_htp_info_2_body), getString(R.string.shizuku_step2_action)));
        addItem(3, new StepInfo(getString(R.string.shizuku_htp_step_3_body), getString(R.string.shizuku_htp_info_3_title), getString(R.string.shizuku_htp_info_3_body), getString(R.string.shizuku_step3_action)));
        // Corrects step 1 at once; steps 2 and 3 are refreshed in onResume, which follows.
        updateStatus();
        ActivationManager activationManager = ActivationManager.getInstance();
        this.shizukuState = activationManager;
        ActivationDispatcher activationDispatcher = new ActivationDispatcher(2, this);
        this.shizukuListener = activationDispatcher;
        // This listener and the one added below are removed in onDestroyView().
        activationManager.addListener(activationDispatcher);
        ShizukuResultListener shizukuResultListener = this.resultHandler;
        Shizuku.addRequestPermissionResultListener(shizukuResultListener);
    }
}

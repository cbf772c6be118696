package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.action.ActionBuilder;
import app.action.ScreenRegionConfig;
import app.activation.ActivationManager;
import app.activation.AdbPort;
import app.activation.AdbActivator;
import app.recoil.CallbackHolder;
import app.settings2.PlaybackSettingsView;
import app.settings2.SettingsView;
import app.settings3.AdbSetupFragment;
import app.settings3.DeveloperOptionsFragment;
import app.settings3.ItemStatus;
import app.settings3.ShizukuFragment;
import app.settings3.StepStatus;
import app.ui2.BackgroundTask;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.adbhelper.AdbPairingService;
import rikka.shizuku.Shizuku;

/**
 * Click listener that dispatches on {@code kind} to the action of its target.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    /**
     * The meaning depends on kind: action type, seek limit, option, quality, step or level.
     */
    public final int argument;

    /**
     * The third parameter is not kept; target and argument are used as in the other constructor.
     */
    public ActionClickListener(Fragment fragment, int step, Object ignored, int kind) {
        this.kind = kind;
        this.target = fragment;
        this.argument = step;
    }

    public ActionClickListener(View container, int seekTo, int kind) {
        this.kind = kind;
        this.target = container;
        this.argument = seekTo;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // Appends a new action of the given type. The adapter is notified, the host
                // refreshes and the list scrolls to the new element.
                DragHost host = (DragHost) target;
                int type = argument;

                ArrayList items = host.items;

                ActionBuilder action = new ActionBuilder(type);

                // Types 1 and 2 get points within ±15% of the screen centre. For a 1080x2400
                // screen, x falls in 378..701 and y in 840..1559. nextInt needs a positive bound,
                // so each dimension must be at least 7px.
                if (type == 1 || type == 2) {
                    int margin = 15;
                    Point screenSize = new Point();
                    // The real size includes system decoration areas, so points are spread over
                    // the whole physical display.
                    host.windowManager.getDefaultDisplay().getRealSize(screenSize);
                    Random random = new Random();

                    int centerX = screenSize.x / 2;
                    int centerY = screenSize.y / 2;

                    int offsetX = screenSize.x * margin / 100;
                    int offsetY = screenSize.y * margin / 100;

                    // For type 2, the start and end points are drawn independently, so they can
                    // coincide.
                    if (type == 1) {
                        int x = random.nextInt(offsetX * 2) + centerX - offsetX;
                        int y = random.nextInt(offsetY * 2) + centerY - offsetY;

                        action.putParam(x, "x");
                        action.putParam(y, "y");
                    } else {
                        int startX = random.nextInt(offsetX * 2) + centerX - offsetX;
                        int startY = random.nextInt(offsetY * 2) + centerY - offsetY;
                        int endX = random.nextInt(offsetX * 2) + centerX - offsetX;
                        int endY = random.nextInt(offsetY * 2) + centerY - offsetY;

                        action.putParam(startX, "startX");
                        action.putParam(startY, "startY");
                        action.putParam(endX, "endX");
                        action.putParam(endY, "endY");
                    }
                }

                // The action is added before notifying, so items.size() - 1 is the new element's
                // position.
                items.add(action);

                RecyclerView.Adapter adapter = host.adapter;
                adapter.notifyItemInserted(items.size() - 1);
                host.onItemsChanged();

                host.list.smoothScrollToPosition(items.size() - 1);

                // The clicked view is dimmed to 60% and restored 100 ms later.
                view.setAlpha(0.6f);
                view.postDelayed(() -> view.setAlpha(1.0f), 100);
                return;
            }
            case 1: {
                SeekBar seek = (SeekBar) target;
                int seekTo = argument;
                int progress = seek.getProgress();
                // Each click raises the progress by one but never past seekTo. At or above seekTo
                // the click does nothing.
                if (progress < seekTo) {
                    seek.setProgress(progress + 1);
                }
                return;
            }
            case 2: {
                SettingsView settings = (SettingsView) target;
                int option = argument;

                // Clicking the option already selected changes nothing and sends no change
                // notification.
                if (option != settings.selectedOption) {
                    settings.selectedOption = option;
                    ScreenRegionConfig config = settings.settings;
                    settings.settings.mode = option;
                    // Mode 2 needs non-negative offsets. If either is negative, both are reset
                    // from the node position, x plus 60: (1080, 400) gives 1140 and 400.
                    if (option == 2 && (config.offsetX < 0 || config.offsetY < 0)) {
                        config.offsetX = config.position.x + 60;
                        config.offsetY = config.position.y;
                    }
                    settings.updateOptionHighlight();
                    settings.notifyChanged();
                }
                return;
            }
            case 3: {
                PlaybackSettingsView settings = (PlaybackSettingsView) target;
                int quality = argument;

                // Re-selecting the current quality does nothing. The advanced row is shown only
                // for quality 2 and is skipped when null.
                if (quality != settings.quality) {
                    settings.quality = quality;
                    settings.settings.mode = quality;
                    settings.updateQualityViews();

                    View advancedRow = settings.advancedRow;
                    if (advancedRow != null) {
                        int visibility;
                        if (settings.quality == 2) {
                            visibility = View.VISIBLE;
                        } else {
                            visibility = View.GONE;
                        }
                        advancedRow.setVisibility(visibility);
                    }

                    settings.notifyChanged();
                }
                return;
            }
            case 4: {
                ShizukuFragment fragment = (ShizukuFragment) target;
                int step = argument;
                // Step 1 acts only when Shizuku is missing. When it is installed, the click does
                // nothing.
                if (step == 1) {
                    if (!fragment.isShizukuInstalled()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shizuku.rikka.app/"));
                        fragment.startActivity(intent);
                    }
                } else if (step != 2) {
                    // Step 3 activates only when Shizuku is installed and the status check returns
                    // 0. A check that throws shows a toast and aborts.
                    if (step == 3) {
                        if (!fragment.isShizukuInstalled()) {
                            Toast.makeText(fragment.getContext(),
                                    fragment.getString(R.string.shizuku_download_first),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                if (Shizuku.checkSelfPermission() != 0) {
                                    Toast.makeText(fragment.getContext(),
                                            fragment.getString(R.string.shizuku_not_running),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception ex) {
                                Toast.makeText(fragment.getContext(),
                                        fragment.getString(R.string.shizuku_permission_check_failed),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // An activation already in state 3 is cancelled before a new one
                            // starts, and the step is marked in progress.
                            if (fragment.shizukuState.state == 3) {
                                fragment.shizukuState.cancel();
                            }
                            fragment.statusMap.put(3, ItemStatus.IN_PROGRESS);
                            fragment.setButtonStatus(3,
                                    fragment.getString(R.string.step_in_progress));
                            fragment.shizukuState.activateWithShizuku();
                        }
                    }
                } else if (!fragment.isShizukuInstalled()) {
                    Toast.makeText(fragment.getContext(),
                            fragment.getString(R.string.shizuku_download_first),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        int isServing = Shizuku.checkSelfPermission();
                        // A status of 0 marks step 2 done without asking for the permission again.
                        if (isServing == 0) {
                            fragment.statusMap.put(2, ItemStatus.DONE);
                            fragment.setButtonStatus(2, fragment.getString(R.string.step_done));
                            return;
                        }
                        // Without a binder or on a remote failure Shizuku throws, so the outer
                        // catch shows the permission-check toast.
                        boolean shouldShowRationale = Shizuku.shouldShowRequestPermissionRationale();
                        // The rationale only adds a toast; the permission request below is sent
                        // either way.
                        if (shouldShowRationale) {
                            Toast.makeText(fragment.getContext(),
                                    fragment.getString(R.string.shizuku_not_running),
                                    Toast.LENGTH_LONG).show();
                        }
                        Shizuku.requestPermission(1001);
                    } catch (Exception ex) {
                        Toast.makeText(fragment.getContext(),
                                fragment.getString(R.string.shizuku_permission_check_failed),
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 5: {
                DeveloperOptionsFragment fragment = (DeveloperOptionsFragment) target;
                int level = argument;
                // Each level falls back to a broader settings screen when a launch throws. An
                // exception from the last fallback propagates.
                if (level == 1) {
                    try {
                        fragment.startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                        return;
                    } catch (Exception ex) {
                        fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        return;
                    }
                }
                if (level == 2) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(":settings:fragment_args_key", "enable_adb");
                        fragment.startActivity(intent);
                        return;
                    } catch (Exception ex) {
                        try {
                            fragment.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            return;
                        } catch (Exception ex2) {
                            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            return;
                        }
                    }
                }
                // Only levels 1, 2 and 4 act; any other level returns here.
                if (level != 4) {
                    return;
                }
                // A positive ADB port is required before activation can begin.
                if (fragment.adbPort <= 0) {
                    Toast.makeText(fragment.getContext(),
                            fragment.getString(R.string.adb_port_required),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (fragment.adbWatcher.state == 3) {
                    fragment.adbWatcher.cancel();
                }
                ActivationManager manager = fragment.adbWatcher;
                // When beginActivation refuses, no thread is started.
                if (!manager.beginActivation(3)) {
                    return;
                }

                AdbActivator activator = manager.adbActivator;
                CallbackHolder listener =
                        new CallbackHolder(5, activator);
                String nativeDir = App.appContext.getApplicationInfo().nativeLibraryDir;
                // Without a native library path, a message is reported and no thread is started.
                if (nativeDir == null) {
                    activator.listener.onError("Failed to get native library path");
                    return;
                }
                // The work runs on a new thread, whose reference is stored on the activator.
                activator.thread = new Thread(
                        new BackgroundTask(activator, listener, nativeDir, 12));
                activator.thread.start();
                return;
            }
            default: {
                AdbSetupFragment fragment = (AdbSetupFragment) target;
                switch (argument) {
                    case 1: {
                        // Step 1 marks the step done when notifications are already on. Otherwise,
                        // on Android 13+, it opens the app notification settings if the rationale
                        // check says so, and launches the permission request if not. Older
                        // versions always open those settings.
                        Context ctx = fragment.requireContext();
                        if (NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
                            fragment.stepStates.put(1, StepStatus.DONE);
                            fragment.updateStepButton(1, fragment.getString(R.string.permission_notification));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // Without a host, the rationale is treated as not shown, so the
                            // permission request is launched.
                            boolean denied = fragment.shouldShowRequestPermissionRationale(
                                    "android.permission.POST_NOTIFICATIONS");
                            if (denied) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE,
                                        fragment.requireContext().getPackageName());
                                fragment.startActivity(intent);
                            } else {
                                fragment.resultLauncher.launch("android.permission.POST_NOTIFICATIONS");
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE,
                                    fragment.requireContext().getPackageName());
                            fragment.startActivity(intent);
                        }
                        break;
                    }
                    case 2: {
                        try {
                            Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                            fragment.startActivity(intent);
                        } catch (Exception ex) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            fragment.startActivity(intent);
                        }
                        break;
                    }
                    case 3: {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(":settings:fragment_args_key", "enable_adb");
                            fragment.startActivity(intent);
                        } catch (Exception ex) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                                fragment.startActivity(intent);
                            } catch (Exception ex2) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                fragment.startActivity(intent);
                            }
                        }
                        break;
                    }
                    case 4:
                        fragment.openDeveloperSettings();
                        break;
                    case 5: {
                        // The pairing service is started before the developer settings screen is
                        // opened.
                        Intent serviceIntent = new Intent(fragment.requireContext(), AdbPairingService.class);
                        serviceIntent.setAction("start");
                        fragment.requireContext().startForegroundService(serviceIntent);
                        fragment.openDeveloperSettings();
                        break;
                    }
                    case 6: {
                        // The port from pairingManager is used first, then
                        // AdbPort.wireless(). If neither is positive, a toast is
                        // shown instead of activating.
                        int port = fragment.pairingManager.lastPort;
                        if (port <= 0) {
                            port = AdbPort.wireless();
                        }
                        if (port <= 0) {
                            Toast.makeText(fragment.getContext(),
                                    fragment.getString(R.string.pairing_port_required),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            fragment.pairingManager.activateWithWireless();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}

package app.recoil2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.core.LayoutBehavior;
import app.core.ProfileInstallerHelper;
import app.recoil.RecoilController;
import app.ui2.AttachmentSlot;
import app.ui2.RecognitionConfigManager;
import attachment.vision.AttachmentRecognizer;
import attachment.vision.Config;
import attachment.vision.FlagPair;
import attachment.vision.MatchResult2;
import attachment.vision.ScopeResult;
import attachment.vision.TemplateMatcher;
import settings.SampleData;

public final class RecognitionRunnable implements Runnable {
    public final int mode;
    public final RecoilManager owner;

    public RecognitionRunnable(RecoilManager recoilManager, int mode) {
        this.mode = mode;
        this.owner = recoilManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FlagPair flagPair;
        switch (this.mode) {
            case 0:
                if (this.owner.running && this.owner.processingHandler != null) {
                    long startTime = System.currentTimeMillis();
                    RecoilManager recoilManager = this.owner;
                    String secondaryName = "unknown";
                    Context context = recoilManager.context;
                    AttachmentTracker magnifierState = recoilManager.magnifierState;
                    try {
                        TemplateMatcher.loadTemplates(context.getAssets());
                        AttachmentRecognizer.loadTemplates(context.getAssets());
                        Bitmap screenBitmap = ProfileInstallerHelper.getInstance().captureScreen();
                        boolean attachmentsVisible = screenBitmap != null && AttachmentRecognizer.hasDarkEdges(screenBitmap);
                        if (screenBitmap != null) {
                            screenBitmap.recycle();
                        }
                        Future stanceFuture = recoilManager.workerExecutor.submit(new StanceDetectTask(recoilManager, 0));
                        Future sideFuture = recoilManager.workerExecutor.submit(new StanceDetectTask(recoilManager, 1));
                        Future leftFuture = recoilManager.workerExecutor.submit(new WeaponDetector(recoilManager, 0));
                        Future rightFuture = recoilManager.workerExecutor.submit(new WeaponDetector(recoilManager, 1));
                        Future scopeFuture = recoilManager.workerExecutor.submit(new StanceDetectTask(recoilManager, 2));
                        FlagPair stanceResults = (FlagPair) stanceFuture.get();
                        FlagPair sideResults = (FlagPair) sideFuture.get();
                        MatchResult2 leftResult = (MatchResult2) leftFuture.get();
                        MatchResult2 rightResult = (MatchResult2) rightFuture.get();
                        ScopeResult scopeResult = (ScopeResult) scopeFuture.get();
                        RecoilController controller = recoilManager.recoilWorker;
                        boolean crouching = stanceResults.first && stanceResults.second;
                        boolean prone = sideResults.first && sideResults.second;
                        magnifierState.updatePosture(crouching, prone);
                        recoilManager.updateMagnification(leftResult, rightResult);
                        int scopeId = magnifierState.getBaseScopeId();
                        magnifierState.updateScope(scopeResult);
                        if (scopeId != magnifierState.getBaseScopeId() && controller != null) {
                            controller.reloadPattern();
                        }
                        if (attachmentsVisible) {
                            String primaryName;
                            int primaryIndex;
                            if (leftResult != null && (primaryIndex = leftResult.weaponIndex) > 0) {
                                primaryName = WeaponNames.weaponNameOf(primaryIndex);
                            } else {
                                primaryName = "unknown";
                            }
                            if (rightResult != null) {
                                int secondaryIndex = rightResult.weaponIndex;
                                if (secondaryIndex > 0) {
                                    secondaryName = WeaponNames.weaponNameOf(secondaryIndex);
                                }
                            }
                            Future primaryMuzzleFuture = recoilManager.workerExecutor.submit(new AttachmentLookupTask(recoilManager, primaryName, 1));
                            Future secondaryMuzzleFuture = recoilManager.workerExecutor.submit(new AttachmentLookupTask(recoilManager, secondaryName, 2));
                            Future primaryGripFuture = recoilManager.workerExecutor.submit(new AttachmentLookupTask(recoilManager, primaryName, 3));
                            Future secondaryGripFuture = recoilManager.workerExecutor.submit(new AttachmentLookupTask(recoilManager, secondaryName, 4));
                            Future primaryStockFuture = recoilManager.workerExecutor.submit(new AttachmentLookupTask(recoilManager, primaryName, 5));
                            Future secondaryStockFuture = recoilManager.workerExecutor.submit(new AttachmentLookupTask(recoilManager, secondaryName, 0));
                            Config primaryMuzzle = (Config) primaryMuzzleFuture.get();
                            Config secondaryMuzzle = (Config) secondaryMuzzleFuture.get();
                            Config primaryGrip = (Config) primaryGripFuture.get();
                            Config secondaryGrip = (Config) secondaryGripFuture.get();
                            Config primaryStock = (Config) primaryStockFuture.get();
                            Config secondaryAttachment = (Config) secondaryStockFuture.get();
                            recoilManager.magnifierState.applyAttachments(primaryMuzzle, secondaryMuzzle, primaryGrip, secondaryGrip, primaryStock, secondaryAttachment);
                        }
                        if (controller != null) {
                            controller.reloadPattern();
                        }
                    } catch (InterruptedException e) {
                        Log.e("RecoilControlModule", "Recognition interrupted", e);
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e2) {
                        Log.e("RecoilControlModule", "Recognition execution error", e2);
                    } catch (Exception e3) {
                        Log.e("RecoilControlModule", "Error in processRecognition", e3);
                    }
                    RecoilController worker = this.owner.recoilWorker;
                    if (worker != null) {
                        ControllerHolder holder = (ControllerHolder) worker.owner;
                        if (holder != null) {
                            SampleData pattern;
                            synchronized (worker) {
                                pattern = worker.running ? worker.activeCurve : worker.baseCurve;
                            }
                            float weight = pattern != null ? (float) pattern.weight : 0.0f;
                            RecoilBarView recoilBarView = holder.controller.overlayView;
                            if (recoilBarView != null) {
                                recoilBarView.setRecoilValue(weight);
                            }
                        }
                    }
                    long elapsed = System.currentTimeMillis() - startTime;
                    int frequency = this.owner.recognitionFrequency;
                    long max = Math.max(0L, (frequency != 0 ? frequency != 2 ? 250L : 150L : 500L) - elapsed);
                    Handler handler = this.owner.processingHandler;
                    if (handler != null) {
                        handler.postDelayed(this, max);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.owner.hideScheduled && this.owner.processingHandler != null) {
                    Rect rect = RecognitionConfigManager.getInstance().getSlotRect(AttachmentSlot.SCOPE_TOGGLE);
                    if (rect == null) {
                        flagPair = new FlagPair(false, false);
                    } else {
                        Bitmap regionBitmap = ProfileInstallerHelper.getInstance().captureScreenRegion(rect);
                        if (regionBitmap == null) {
                            flagPair = new FlagPair(false, false);
                        } else {
                            try {
                                flagPair = LayoutBehavior.analyzeBitmap(regionBitmap, 44.0d);
                            } finally {
                                regionBitmap.recycle();
                            }
                        }
                    }
                    if (flagPair.first && this.owner.magnifierState.scoped && !flagPair.second) {
                        AttachmentTracker trackerState = this.owner.magnifierState;
                        trackerState.scoped = false;
                        trackerState.shooting = false;
                        trackerState.pushToView();
                        trackerState.refresh();
                        RecoilController recoilController = this.owner.recoilWorker;
                        if (recoilController != null) {
                            recoilController.reloadPattern();
                        }
                        this.owner.hideScheduled = false;
                        return;
                    } else if (this.owner.hideScheduled) {
                        RecoilManager manager = this.owner;
                        Handler handler2 = manager.processingHandler;
                        if (handler2 != null) {
                            int frequency2 = manager.recognitionFrequency;
                            handler2.postDelayed(this, frequency2 != 0 ? frequency2 != 2 ? 250L : 150L : 500L);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}

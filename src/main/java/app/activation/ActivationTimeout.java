package app.activation;

import app.bridge.AppBridgeHelper;

/**
 * 激活流程的回调任务（进程退出、启动成功、超时）
 */
public final class ActivationTimeout implements Runnable {
    /**
     * 0 means the service process exited, 1 means the service started, and any other value means
     * the 30 s activation timeout.
     */
    public final int kind;
    public final ActivationManager manager;

    public ActivationTimeout(ActivationManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            {
                ActivationManager mgr = manager;
                mgr.cancelTimeout();
                // The touch process is gone, and its binder with it.
                AppBridgeHelper.getInstance().nativeBinder = null;
                // If the state is already idle (1), an error or cancel has already been reported.
                // A second report is skipped.
                if (mgr.state != 1) {
                    // 根据是否被取消决定状态
                    if (mgr.cancelled) {
                        // cancel() sets cancelled before it kills the process, so an exit it
                        // caused is reported as a normal stop rather than an error.
                        mgr.dispatcher.onStateChanged(1);
                    } else {
                        mgr.dispatcher.onError("Service process exited unexpectedly");
                    }
                }
                break;
            }
            case 1:
            {
                ActivationManager mgr = manager;
                mgr.cancelTimeout();
                // The started touch process hands its binder over itself, through BinderProvider.
                mgr.dispatcher.onStateChanged(3);
                break;
            }
            default:
            {
                ActivationManager mgr = manager;
                // Only cleared here, because this task is the one running and has already left the
                // handler queue.
                mgr.timeoutTask = null;
                // Acts only if still starting (2). An earlier error or success has already moved
                // the state away from 2.
                if (mgr.state == 2) {
                    mgr.stopActivation();
                    mgr.dispatcher.onError("Activation timed out: service did not start");
                }
                break;
            }
        }
    }
}

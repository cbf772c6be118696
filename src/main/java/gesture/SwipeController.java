package gesture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** SwipeController — the key-repeat worker KeyInputManager owns: its executor and the running repeat. */
public final class SwipeController {
    public ExecutorService executor;
    public Future future;
}

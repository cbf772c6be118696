package connection;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * ResetCallback — OkHttp's route planner (RealRoutePlanner) as the recovered exchange finder uses
 * it: plans the connection attempts of one call.
 */
public abstract class ResetCallback {

    /** The call being connected; planning stops once it is canceled. */
    public static final class Call {
        public volatile boolean canceled;
    }

    public final Call call = new Call();
    public final ArrayDeque<BundleHolder> deferredPlans = new ArrayDeque<>();

    public abstract BundleHolder plan() throws IOException;

    public abstract boolean hasNext(BundleHolder failedConnection);
}

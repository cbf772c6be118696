package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import okhttp3.Address;
import okhttp3.HttpUrl;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RoutePlanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArrayDeque;

/** Library code in app.task: header list, exchange finder, insets, install result, rich content. */
@RunWith(RobolectricTestRunner.class)
public class TaskHolderLibraryTest {
    @Test
    public void removingAHeaderDropsEveryPairOfThatName() {
        TaskHolder headers = new TaskHolder(4);
        Collections.addAll((List<String>) headers.target, "Accept", "a", "X-Key", "1", "accept", "b");
        headers.removeEntry("ACCEPT");
        assertEquals("X-Key: 1\n", headers.toRequest().toString());
    }

    /** A route planner whose plans fail or succeed as the test lists them (null = success). */
    static final class Planner implements RoutePlanner {
        final Iterator<IOException> outcomes;
        final ArrayDeque<Plan> deferred = new ArrayDeque<>();
        int successes;

        Planner(IOException... outcomes) {
            this.outcomes = Arrays.asList(outcomes).iterator();
        }

        @Override public Address getAddress() { return null; }
        @Override public ArrayDeque<Plan> getDeferredPlans() { return deferred; }
        @Override public boolean isCanceled() { return false; }
        @Override public boolean hasNext(RealConnection failed) { return outcomes.hasNext(); }
        @Override public boolean sameHostAndPort(HttpUrl url) { return false; }

        @Override
        public Plan plan() {
            IOException outcome = outcomes.next();
            return new Plan() {
                @Override public boolean isReady() { return false; }
                @Override public ConnectResult connectTcp() { return new ConnectResult(this, null, outcome); }
                @Override public ConnectResult connectTlsEtc() { return new ConnectResult(this, null, null); }
                @Override public RealConnection handleSuccess() { successes++; return null; }
                @Override public void cancel() { }
                @Override public Plan retry() { return null; }
            };
        }
    }

    @Test
    public void findTriesRoutesUntilOneConnectsAndKeepsEveryFailure() {
        IOException first = new IOException("first");
        IOException second = new IOException("second");
        Planner planner = new Planner(first, null);
        new TaskHolder(0, planner).find();
        assertEquals(1, planner.successes);

        try {
            new TaskHolder(0, new Planner(first, second)).find();
            fail();
        } catch (Exception e) {
            assertSame(first, e);
            assertSame(second, e.getSuppressed()[0]);
        }
    }

    @Test
    public void coordinatorInsetsReachTheChildBehaviors() {
        Context context = RuntimeEnvironment.getApplication();
        CoordinatorLayout layout = new CoordinatorLayout(context);
        View child = new View(context);
        child.setFitsSystemWindows(true);
        List<WindowInsetsCompat> seen = new ArrayList<>();
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(10, 10);
        params.setBehavior(new CoordinatorLayout.Behavior<View>() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, View view, WindowInsetsCompat insets) {
                seen.add(insets);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        layout.addView(child, params);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build();

        WindowInsetsCompat left = new TaskHolder(0, layout).onApplyWindowInsets(layout, insets);
        assertEquals(List.of(insets), seen);
        assertTrue(left.isConsumed());
        assertSame(insets, layout.getLastWindowInsets());
        assertFalse(layout.willNotDraw());
    }

    /** A profile-install receiver that reports through a TaskHolder, as ProfileInstaller calls it. */
    public static final class Receiver extends ProfileInstallReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProfileInstaller.writeProfile(context, Runnable::run, new TaskHolder(0, this));
        }
    }

    @Test
    public void installResultBecomesTheBroadcastResult() {
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new Receiver(), new IntentFilter("install"));
        int[] result = {-1};
        context.sendOrderedBroadcast(new Intent("install"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, 0, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION, result[0]);
    }

    @Test
    public void committedContentGoesToTheViewFirst() {
        Context context = RuntimeEnvironment.getApplication();
        View editor = new View(context);
        List<Uri> received = new ArrayList<>();
        ViewCompat.setOnReceiveContentListener(editor, new String[] {"image/*"}, (view, payload) -> {
            received.add(payload.getClip().getItemAt(0).getUri());
            return payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD ? null : payload;
        });
        Uri image = Uri.parse("content://images/1");
        InputContentInfo info = new InputContentInfo(image, new ClipDescription("image", new String[] {"image/png"}));

        assertTrue(new CommitContentConnection(new BaseInputConnection(editor, true), editor).commitContent(info, 0, null));
        assertEquals(List.of(image), received);
    }
}

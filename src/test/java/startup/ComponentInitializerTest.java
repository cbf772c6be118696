package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentInitializerTest {
    static final List<String> created = new ArrayList<>();

    public static class Base implements Initializer<String> {
        @Override public String create(Context context) { created.add("Base"); return "base"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }

    public static class Top implements Initializer<String> {
        @Override public String create(Context context) { created.add("Top"); return "top"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Base.class); }
    }

    public static class Loop implements Initializer<String> {
        @Override public String create(Context context) { return "loop"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Loop.class); }
    }

    @Test
    public void discoveredComponentsAreCreatedOnceDependenciesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentInitializer initializer = new ComponentInitializer(context);
        Bundle metaData = new Bundle();
        metaData.putString(Top.class.getName(), "androidx.startup");
        metaData.putString(Base.class.getName(), "androidx.startup");
        metaData.putString(Loop.class.getName(), "something else");
        created.clear();

        initializer.discoverAndInitialize(metaData);

        assertEquals(List.of("Base", "Top"), created);
        assertSame("top", initializer.initializeComponent(Top.class, new HashSet<>()));
        assertEquals(2, created.size());
    }

    @Test
    public void aDependencyCycleIsRefused() {
        ComponentInitializer initializer = new ComponentInitializer(RuntimeEnvironment.getApplication());
        try {
            initializer.initializeComponent(Loop.class, new HashSet<>());
            fail();
        } catch (StartupException e) {
            assertTrue(e.getCause().getMessage().contains("Cycle detected"));
        }
    }
}

/*
 * Creates startup components named in a metadata Bundle, each once and after its dependencies.
 * discoverAndInitialize keeps the bundle keys whose value equals the marker string resource and
 * whose class implements Initializer, then passes each to initializeComponent. That method
 * recurses through dependencies(), caches each created result in instances and shares one
 * in-progress set across the walk to catch cycles. getInstance lazily builds the single shared
 * object under a lock.
 */
package startup;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.R;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ComponentInitializer {
    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully built object.
     */
    public static volatile ComponentInitializer instance;
    public final Context appContext;
    public final HashSet<Class<?>> discovered;
    public final HashMap<Class<?>, Object> instances;
    public static final Object lock = new Object();

    public ComponentInitializer(Context context) {
        // Only the application context is kept, so the singleton does not hold on to a
        // shorter-lived context passed in.
        this.appContext = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.instances = new HashMap<>();
    }

    public static ComponentInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverAndInitialize(Bundle bundle) {
        String string = this.appContext.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                // One in-progress set serves all discovered classes; each successful create
                // removes its class again, so the set is empty between top-level calls.
                HashSet<Class<?>> hashSet = new HashSet<>();
                for (String str : bundle.keySet()) {
                    // Metadata entries whose value matches the marker string name component classes
                    if (string.equals(bundle.getString(str, null))) {
                        Class<?> cls = Class.forName(str);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.discovered.add(cls);
                        }
                    }
                }
                Iterator<Class<?>> it = this.discovered.iterator();
                while (it.hasNext()) {
                    Class<?> next = it.next();
                    initializeComponent(next, hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Synchronized on this object; the recursive dependency calls re-enter the same monitor, which
     * Java allows.
     */
    public final synchronized Object initializeComponent(Class<?> cls, HashSet<Class<?>> hashSet) {
        boolean isTracing = Trace.isEnabled();
        Object obj;
        try {
            if (isTracing) {
                Trace.beginSection(cls.getSimpleName());
            }
            // A class seen again before its create finishes means a cycle: with A needing B and B
            // needing A, the walk adds A, then B, then meets A again and throws.
            if (hashSet.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            if (!this.instances.containsKey(cls)) {
                hashSet.add(cls);
                try {
                    // Components need a no-argument constructor. Any failure is wrapped in
                    // StartupException, including a cycle found deeper in the recursion.
                    Initializer<?> component = (Initializer<?>) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List<Class<? extends Initializer<?>>> dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<?> dependency : dependencies) {
                            if (!this.instances.containsKey(dependency)) {
                                initializeComponent(dependency, hashSet);
                            }
                        }
                    }
                    Object result = component.create(this.appContext);
                    // The class leaves the in-progress set only after create succeeds, and the
                    // result is then cached so later requests return it without rebuilding.
                    hashSet.remove(cls);
                    this.instances.put(cls, result);
                    obj = result;
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            } else {
                obj = this.instances.get(cls);
            }
        } finally {
            Trace.endSection();
        }
        return obj;
    }
}

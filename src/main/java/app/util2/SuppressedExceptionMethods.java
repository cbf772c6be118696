package app.util2;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

/**
 * Provides the reflectively looked-up method that supports manually adding suppressed exceptions to
 * {@link Throwable} instances.
 */
public abstract class SuppressedExceptionMethods {

    /**
     * The {@link Throwable#addSuppressed} method, or null if it does not exist.
     */
    public static final Method addSuppressedMethod;

    static {
        // Only public methods are searched. The field stays null on runtimes whose Throwable lacks
        // addSuppressed(Throwable).
        final Method[] methods = Throwable.class.getMethods();
        {
            int i = 0, l = methods.length;
            // The labeled block assigns the final field exactly once: on the first match, or null
            // when the loop finds none.
            addSuppressedMethod:
            {
                for (; i < l; i++) {
                    final Method method = methods[i];
                    if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                        final Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length == 1
                                && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                            addSuppressedMethod = method;
                            break addSuppressedMethod;
                        }
                    }
                }

                addSuppressedMethod = null;
            }
        }

        for (Method method : methods) {
            if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}

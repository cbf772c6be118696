package reflect.support;

import kotlin.jvm.internal.ReflectionFactory;

/**
 * Holds the reflection factory, using the full reflection implementation when it can be loaded.
 */
public abstract class i_2
{
    public static final ReflectionFactory a;

    static {
        // Only these four failures fall back to a plain ReflectionFactory. Any other error escapes
        // this static initializer.
        ReflectionFactory factory = null;
        try {
            factory = (ReflectionFactory)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch ( ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored ) {
        }
        a = factory != null ? factory : new ReflectionFactory();
    }

    /**
     * Always builds a new ClassReference; the factory a is not consulted.
     */
    public static ClassReference a( Class javaClass )
    {
        return new ClassReference( javaClass );
    }
}

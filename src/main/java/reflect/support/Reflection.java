package reflect.support;

import kotlin.jvm.internal.ReflectionFactory;

/**
 * Holds the reflection factory, using the full reflection implementation when it can be loaded.
 */
public abstract class Reflection
{
    public static final ReflectionFactory factory;

    static {
        // Only these four failures fall back to a plain ReflectionFactory. Any other error escapes
        // this static initializer.
        ReflectionFactory impl = null;
        try {
            impl = (ReflectionFactory)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch ( ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored ) {
        }
        factory = impl != null ? impl : new ReflectionFactory();
    }

    /**
     * Always builds a new ClassReference; the factory is not consulted.
     */
    public static ClassReference getOrCreateKotlinClass( Class javaClass )
    {
        return new ClassReference( javaClass );
    }
}

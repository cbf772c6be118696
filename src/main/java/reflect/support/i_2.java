package reflect.support;

/**
 * Holds the reflection factory, using the full reflection implementation when it can be loaded.
 */
public abstract class i_2
{
    public static final j_2 a;

    static {
        // Only these four failures fall back to a plain j_2. Any other error escapes this static
        // initializer.
        j_2 factory = null;
        try {
            factory = (j_2)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch ( ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored ) {
        }
        a = factory != null ? factory : new j_2();
    }

    /**
     * Always builds a new ClassReference; the factory a is not consulted.
     */
    public static ClassReference a( Class javaClass )
    {
        return new ClassReference( javaClass );
    }
}

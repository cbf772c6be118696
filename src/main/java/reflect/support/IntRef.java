package reflect.support;

import java.io.Serializable;

/**
 * A reference to an int value.
 */
public final class IntRef implements Serializable
{
    /**
     * Plain mutable field with no synchronization. Threads sharing it must coordinate.
     */
    public int value;

    public String toString()
    {
        return String.valueOf( this.value );
    }
}

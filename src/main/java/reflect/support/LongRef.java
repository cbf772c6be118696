package reflect.support;

import java.io.Serializable;

/**
 * A reference to a long value.
 */
public final class LongRef implements Serializable
{
    /**
     * Not volatile, so another thread may see a torn long write.
     */
    public long value;

    public String toString()
    {
        return String.valueOf( this.value );
    }
}

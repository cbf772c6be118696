package reflect.support;

import androidx.activity.w_2;

/**
 * Holds no state. Every instance equals every other and reports w_2.class.
 */
public final class e implements a_2
{
    @Override
    public Class getJClass()
    {
        return w_2.class;
    }

    public boolean equals( Object other )
    {
        return (other instanceof e) && w_2.class.equals( w_2.class );
    }

    public int hashCode()
    {
        return w_2.class.hashCode();
    }

    public String toString()
    {
        return w_2.class.toString() + " (Kotlin reflection is not available)";
    }
}

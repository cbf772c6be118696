package reflect.support;

import kotlin.UninitializedPropertyAccessException;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Equality, comparison and collection-to-array helpers.
 */
public abstract class Intrinsics {

    /**
     * Shared empty result for every empty collection. Callers must not assume they get a fresh
     * array.
     */
    public static final Object[] EMPTY = new Object[0];

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null. Otherwise
     * a.equals decides.
     */
    public static boolean areEqual( Object a, Object b ) {
        if ( a == null ) return b == null;
        return a.equals( b );
    }

    /**
     * Returns only -1, 0 or 1. Comparing avoids subtraction, so extreme values cannot overflow.
     */
    public static int compare( int a, int b ) {
        if ( a < b ) return -1;
        if ( a == b ) return 0;
        return 1;
    }

    // Throws with the stack trace trimmed to start after this class's frames.
    public static void throwUninitializedPropertyAccessException( String name ) {
        UninitializedPropertyAccessException e = new UninitializedPropertyAccessException( "lateinit property " + name + " has not been initialized" );
        String ourName = Intrinsics.class.getName();
        StackTraceElement[] st = e.getStackTrace();
        int lastOwn = -1;
        for ( int i = 0, n = st.length; i < n; i++ ) {
            if ( ourName.equals( st[i].getClassName() ) ) lastOwn = i;
        }
        // If no frame belongs to this class, lastOwn stays -1 and the whole trace is kept.
        e.setStackTrace( Arrays.copyOfRange( st, lastOwn + 1, st.length ) );
        throw e;
    }

    /**
     * Trusts the iterator over size(). If the collection yields more elements, the array grows; if
     * fewer, it is trimmed to the count read.
     */
    public static final Object[] toArray( Collection<?> collection )
    {
        int size = collection.size();
        if ( size == 0 ) return EMPTY;
        Iterator iterator = collection.iterator();
        // size() reported elements but the iterator has none; the shared empty array is still
        // returned.
        if ( !iterator.hasNext() ) return EMPTY;
        Object[] result = new Object[size];
        int i = 0;
        while ( true )
        {
            result[i++] = iterator.next();
            if ( i >= result.length )
            {
                if ( !iterator.hasNext() )
                {
                    return result;
                }
                // Grows by about half: i = 10 gives (31 >>> 1) = 15.
                int newCapacity = ( i * 3 ) + 1 >>> 1;
                // The computed size is not larger only after int wraparound. Then it is capped at
                // 2147483645, or fails once already there.
                if ( newCapacity <= i )
                {
                    if ( i >= 2147483645 ) throw new OutOfMemoryError();
                    newCapacity = 2147483645;
                }
                result = Arrays.copyOf( result, newCapacity );
            }
            else if ( !iterator.hasNext() )
            {
                // Fewer elements than size() promised; copies out exactly the i read.
                return Arrays.copyOf( result, i );
            }
        }
    }

    /**
     * Fills the given array when it is large enough, otherwise a new one of the same component
     * type. An empty collection nulls slot 0 of a non-empty array.
     */
    public static final Object[] toArray( Collection<?> collection, Object[] array )
    {
        int size = collection.size();
        if ( size == 0 )
        {
            if ( array.length > 0 )
                array[0] = null;
            return array;
        }
        Iterator iterator = collection.iterator();
        if ( !iterator.hasNext() )
        {
            if ( array.length > 0 )
                array[0] = null;
            return array;
        }
        Object[] result = size <= array.length
            ? array
            : (Object[]) Array.newInstance( array.getClass().getComponentType(), size );
        int i = 0;
        while ( true )
        {
            result[i++] = iterator.next();
            if ( i >= result.length )
            {
                if ( !iterator.hasNext() )
                {
                    return result;
                }
                int newCapacity = ( i * 3 ) + 1 >>> 1;
                if ( newCapacity <= i )
                {
                    if ( i >= 2147483645 ) throw new OutOfMemoryError();
                    newCapacity = 2147483645;
                }
                result = Arrays.copyOf( result, newCapacity );
            }
            else if ( !iterator.hasNext() )
            {
                // When the caller's array had spare room, the slot after the last element is set
                // to null, as Collection.toArray(T[]) does. Later slots are left untouched.
                if ( result == array )
                {
                    array[i] = null;
                    return array;
                }
                return Arrays.copyOf( result, i );
            }
        }
    }
}

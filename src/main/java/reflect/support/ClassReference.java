package reflect.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.functions.*;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KCallable;

public final class ClassReference implements ClassBasedDeclarationContainer
{
    public final Class jClass;

    /**
     * Equality and hashCode both go through the boxed KClass, so equal references hash alike.
     * Change the two together.
     */
    public boolean equals( Object other )
    {
        return (other instanceof ClassReference) && JvmClassMappingKt.getKotlinClass( jClass ).equals( JvmClassMappingKt.getKotlinClass( ((ClassReference)other).jClass ) );
    }

    public int hashCode()
    {
        return JvmClassMappingKt.getKotlinClass( jClass ).hashCode();
    }

    public String toString()
    {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }

    public ClassReference( Class jClass )
    {
        this.jClass = jClass;
    }

    @Override
    public Class getJClass()
    {
        return this.jClass;
    }

    @Override
    public Collection<KCallable<?>> getMembers()
    {
        throw new KotlinReflectionNotSupportedError();
    }

    static {
        // Each class is paired with its position in this list. Reordering the entries changes
        // every pair's index.
        Iterable types = Arrays.asList( new Class[]{
            Function0.class,
            Function1.class,
            Function2.class,
            Function3.class,
            Function4.class,
            Function5.class,
            Function6.class,
            Function7.class,
            Function8.class,
            Function9.class,
            Function10.class,
            Function11.class,
            Function12.class,
            Function13.class,
            Function14.class,
            Function15.class,
            Function16.class,
            Function17.class,
            Function18.class,
            Function19.class,
            Function20.class,
            Function21.class,
            Function22.class } );
        ArrayList destination = new ArrayList( CollectionsKt.collectionSizeOrDefault( types, 10 ) );
        int index = 0;
        Iterator iterator = types.iterator();

        while( iterator.hasNext() )
        {
            Object item = iterator.next();
            int next = index + 1;
            // Guards against index overflow
            if ( index < 0 )
            {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Class type = (Class)item;
            // Indexes start at 0 and follow list order, so the first class gets 0 and the last
            // gets 22.
            destination.add( new Pair( type, index ) );
            index = next;
        }

        MapsKt.toMap( destination );
    }
}

package reflect.support;

import androidx.activity.OnBackPressedDispatcher;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KCallable;

/**
 * Holds no state. Every instance equals every other and reports OnBackPressedDispatcher.class.
 */
public final class OnBackPressedDispatcherReference implements ClassBasedDeclarationContainer
{
    @Override
    public Class getJClass()
    {
        return OnBackPressedDispatcher.class;
    }

    @Override
    public Collection<KCallable<?>> getMembers()
    {
        throw new KotlinReflectionNotSupportedError();
    }

    public boolean equals( Object other )
    {
        return (other instanceof OnBackPressedDispatcherReference) && OnBackPressedDispatcher.class.equals( OnBackPressedDispatcher.class );
    }

    public int hashCode()
    {
        return OnBackPressedDispatcher.class.hashCode();
    }

    public String toString()
    {
        return OnBackPressedDispatcher.class.toString() + " (Kotlin reflection is not available)";
    }
}

package reflect.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import n2.k_2;
import n2.l_2;
import n2.m_2;
import n2.n_2;
import n2.o_2;
import n2.p_2;
import n2.q_2;
import n2.r_2;
import n2.s_2;
import n2.t_2;
import n2.u_2;
import n2.v_2;
import n2.w_2;

public final class ClassReference implements s2.a_2, a_2
{
    public final Class jClass;

    /**
     * Equality and hashCode both go through k4.c_2.B, so equal references hash alike. Change the
     * two together.
     */
    public boolean equals( Object other )
    {
        return (other instanceof ClassReference) && k4.c_2.B( this ).equals( k4.c_2.B( (s2.a_2)other ) );
    }

    public int hashCode()
    {
        return k4.c_2.B( this ).hashCode();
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

    static {
        // Each class is paired with its position in this list. Reordering the entries changes
        // every pair's index.
        Iterable types = Arrays.asList( new Class[]{
            n2.a_2.class,
            l_2.class,
            p_2.class,
            q_2.class,
            r_2.class,
            s_2.class,
            t_2.class,
            u_2.class,
            v_2.class,
            w_2.class,
            n2.b.class,
            n2.c_2.class,
            n2.d_2.class,
            n2.e.class,
            n2.f_2.class,
            n2.g_2.class,
            n2.h_2.class,
            n2.i_2.class,
            n2.j_2.class,
            k_2.class,
            m_2.class,
            n_2.class,
            o_2.class } );
        ArrayList destination = new ArrayList( f2.k_2.T( types ) );
        int index = 0;
        Iterator iterator = types.iterator();

        while( iterator.hasNext() )
        {
            Object item = iterator.next();
            int next = index + 1;
            // Guards against index overflow
            if ( index < 0 )
            {
                f2.j_2.S();
                throw null;
            }
            Class type = (Class)item;
            // Indexes start at 0 and follow list order, so the first class gets 0 and the last
            // gets 22.
            destination.add( new e2.b( type, index ) );
            index = next;
        }

        f2.t_2.U( destination );
    }
}

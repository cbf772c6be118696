package reflect.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.util2.SuppressedExceptionMethods;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Test;

import java.util.List;

/** Kotlin-runtime copies (reflect/support), addSuppressed by reflection (util2), OIW ids (n5). */
public class KotlinSupportTest {
    @Test
    public void equalityComparisonAndLateinitError() {
        assertTrue(Intrinsics.areEqual(null, null));
        assertFalse(Intrinsics.areEqual(null, "x"));
        assertEquals(-1, Intrinsics.compare(Integer.MIN_VALUE, 1));
        try {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            fail();
        } catch (UninitializedPropertyAccessException e) {
            assertEquals("lateinit property config has not been initialized", e.getMessage());
            assertFalse(e.getStackTrace()[0].getClassName().equals(Intrinsics.class.getName()));
        }
    }

    @Test
    public void collectionsBecomeArrays() {
        assertArrayEquals(new Object[] {"a", "b"}, Intrinsics.toArray(List.of("a", "b")));
        assertSame(Intrinsics.EMPTY, Intrinsics.toArray(List.of()));
        String[] roomy = {"x", "x", "x", "x"};
        assertSame(roomy, Intrinsics.toArray(List.of("a", "b"), roomy));
        assertArrayEquals(new String[] {"a", "b", null, "x"}, roomy);
        Object[] grown = Intrinsics.toArray(List.of("a", "b", "c"), new String[1]);
        assertArrayEquals(new String[] {"a", "b", "c"}, grown);
        assertSame(String[].class, grown.getClass());
    }

    @Test
    public void regexMatchesAtTheGivenIndexOnly() {
        Regex digits = new Regex("(?<=c)[0-9]+");
        assertEquals("123", digits.matchAt(3, "abc123x").group());
        assertNull(digits.matchAt(4, "abc123x"));
    }

    @Test
    public void classReferencesCompareByClass() throws Exception {
        assertEquals(new ClassReference(String.class), Reflection.getOrCreateKotlinClass(String.class));
        assertFalse(new ClassReference(String.class).equals(new ClassReference(Integer.class)));

        Throwable failure = new Exception();
        Throwable cause = new Exception();
        SuppressedExceptionMethods.addSuppressedMethod.invoke(failure, cause);
        assertSame(cause, failure.getSuppressed()[0]);
        assertEquals("1.3.14.3.2.26", n5.OIWObjectIdentifiers.idSHA1.getId());
        assertEquals("1.3.14.7.2.1.1", n5.OIWObjectIdentifiers.elGamalAlgorithm.getId());
    }
}

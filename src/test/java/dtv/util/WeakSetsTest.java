/*
 * Runs the same check on three weak set kinds: one built directly and two from the factory for the
 * iterating and adding optimizations. The check keeps one element strongly reachable, drops the
 * other, forces collection, and waits until both size and iteration show one element. Nulls are
 * also checked on two set types.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class WeakSetsTest {

    @Test
    public void testWeakHashSet() throws Exception {
        check(new WeakHashSet<Object>());
    }

    @Test
    public void testWeakArraySet() throws Exception {
        check(WeakCollections.makeWeakSet(WeakCollections.OptimizationType.ITERATING));
    }

    @Test
    public void testWeakLazyHashSet() throws Exception {
        check(WeakCollections.makeWeakSet(WeakCollections.OptimizationType.ADDING));
    }

    /** Holds a kept element and drops a collected one, from its size as well as its iteration. */
    private static void check(Set<Object> argSet) throws InterruptedException {
        // A new StringBuilder is used rather than a string literal, since literals stay reachable
        // and would never be collected.
        Object kept = new StringBuilder("kept");
        argSet.add(kept);
        // No reference to this element is kept, so it can be collected.
        argSet.add(new StringBuilder("dropped"));
        assertTrue(argSet.contains(kept));
        // Before collection both elements count.
        assertEquals(2, argSet.size());
        // The cleaner thread polls the reference queue every two seconds.
        for (int i = 0; i < 60 && (count(argSet) > 1 || argSet.size() > 1); i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertEquals(1, argSet.size());
        assertEquals(1, count(argSet));
        assertSame(kept, argSet.iterator().next());
    }

    /**
     * Counts by iterating, so the check does not rely on size() alone.
     */
    private static int count(Set<Object> argSet) {
        int n = 0;
        for (Object o : argSet) {
            n++;
        }
        return n;
    }

    @Test
    public void testWeakSetsWithNull() {
        // A null element can be added, read back and removed, and a second remove reports that
        // nothing was there.
        WeakArraySet<String> set = new WeakArraySet<>();
        set.add(null);
        assertNull(set.iterator().next());
        assertTrue(set.remove(null));
        assertFalse(set.remove(null));
        WeakHashSet<String> hashSet = new WeakHashSet<>();
        hashSet.add(null);
        hashSet.add("x");
        // The set's hash code equals that of "x" alone, so the null adds zero.
        assertEquals("x".hashCode(), hashSet.hashCode());
    }
}

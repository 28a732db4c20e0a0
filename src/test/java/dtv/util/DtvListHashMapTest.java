/*
 * Checks that DtvListHashMap keeps a list of values per key, and that its values view and iterator
 * cover and remove single values across those lists.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class DtvListHashMapTest {

    @Test
    public void testKeyHoldsListOfValues() {
        DtvListHashMap<String, String> map = new DtvListHashMap<String, String>();
        map.put("a", "1");
        map.put("a", "2");
        map.put("b", "3");
        // get returns the first value stored for the key, and an absent key gives an empty list
        // rather than null.
        assertEquals("1", map.get("a"));
        assertEquals(Arrays.asList("1", "2"), map.getList("a"));
        assertTrue(map.getList("none").isEmpty());
        // values counts every value under every key: two for a plus one for b.
        assertEquals(3, map.values().size());
        assertEquals("2", map.removeValue("a", "2"));
        assertEquals(Arrays.asList("1"), map.getList("a"));
    }

    @Test
    public void testIteratorRemovesTheValueItReturned() {
        DtvListHashMap<String, String> map = new DtvListHashMap<String, String>();
        for (String v : new String[] {"1", "2", "1", "3"}) {
            map.put("a", v);
        }
        // Values come in list order 1, 2, 1, 3; removing 2 and 3 through the iterator leaves 1, 1
        // under the key.
        Iterator<String> it = map.values().iterator();
        StringBuilder seen = new StringBuilder();
        while (it.hasNext()) {
            String v = it.next();
            seen.append(v);
            if (v.equals("2") || v.equals("3")) {
                it.remove();
            }
        }
        assertEquals("1213", seen.toString());
        assertEquals(Arrays.asList("1", "1"), map.getList("a"));
        // The last "1" goes, not the first equal one.
        DtvListHashMap<String, String> dup = new DtvListHashMap<String, String>();
        // Adds all three values under b in order, so the last one returned by the iterator is the
        // second 1.
        dup.putAll("b", Arrays.asList("1", "2", "1"));
        it = dup.values().iterator();
        while (it.hasNext()) {
            it.next();
        }
        it.remove();
        assertEquals(Arrays.asList("1", "2"), dup.getList("b"));
    }
}

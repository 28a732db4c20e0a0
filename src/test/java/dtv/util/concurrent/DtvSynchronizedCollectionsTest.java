package dtv.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;

public class DtvSynchronizedCollectionsTest {

    @Test
    public void everyCallWaitsForTheGivenLock() throws Exception {
        ReentrantLock lock = new ReentrantLock();
        SortedSet<String> set = DtvSynchronizedCollections.synchronizedSortedSet(new TreeSet<String>(), lock);
        set.add("b");
        lock.lock();
        Thread adder = new Thread(() -> set.add("a"));
        adder.start();
        adder.join(300);
        assertTrue(adder.isAlive());
        assertEquals(1, set.size());
        lock.unlock();
        adder.join();
        assertEquals("a", set.first());
        Iterator<String> it = set.iterator();
        it.next();
        it.remove();
        assertFalse(set.contains("a"));
        assertEquals(0, set.headSet("b").size());
    }
}

/*
 * Checks that an object pool hands out a stored object while it is available, makes a new one once
 * it has been handed out, and hands the first out again after it is marked available. The pooled
 * type keeps an availability flag and creates fresh instances of itself when asked.
 */
package dtv.util;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectPoolTest {

    /**
     * A minimal pooled object whose flag the pool reads and sets, and which makes new instances on
     * request.
     */
    static class Pooled implements IPooledObject {
        boolean available_ = true;

        public boolean isAvailable() {
            return available_;
        }

        public void setAvailable(boolean argAvailable) {
            available_ = argAvailable;
        }

        public IPooledObject createNewInstance() {
            return new Pooled();
        }
    }

    @Test
    public void testHandsOutMakesNewAndReuses() {
        ObjectPool pool = new ObjectPool();
        Pooled first = new Pooled();
        pool.put("x", first);
        assertSame(first, pool.getPooledObject("x"));
        // The first object is no longer available after being handed out, so the pool asks it for
        // a new instance.
        IPooledObject second = pool.getPooledObject("x");
        assertNotSame(first, second);
        // Marking the object available again returns it to use.
        first.setAvailable(true);
        assertSame(first, pool.getPooledObject("x"));
        // An unknown key, or an empty one, gives null.
        assertNull(pool.getPooledObject("y"));
        assertNull(pool.getPooledObject(""));
    }
}

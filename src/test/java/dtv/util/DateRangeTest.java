/*
 * Checks that DateRange.contains is exclusive at both ends, rejects a null date, and treats a null
 * bound as open on that side.
 */
package dtv.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateRangeTest {

    @Test
    public void testContainsStrictlyBetweenAndNullIsOpen() {
        Date start = new Date(1000);
        Date end = new Date(2000);
        DateRange r = new DateRange(start, end);
        assertTrue(r.contains(new Date(1500)));
        assertFalse(r.contains(start));
        assertFalse(r.contains(end));
        assertFalse(r.contains(null));
        assertTrue(new DateRange(null, end).contains(new Date(0)));
        // With the start at 1000 and no end, a date at 0 lies before the start and is outside.
        assertFalse(new DateRange(start, null).contains(new Date(0)));
        assertTrue(new DateRange(null, null).contains(new Date(0)));
    }
}

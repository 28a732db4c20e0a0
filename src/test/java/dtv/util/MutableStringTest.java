/*
 * Checks that a mutable string notifies its change listeners only when its text really changes,
 * and that it stops once a listener is removed. It also checks the static emptiness test and
 * equality by content.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.event.ChangeListener;

import org.junit.Test;

public class MutableStringTest {

    @Test
    public void testFiresOnlyOnRealChanges() {
        MutableString s = new MutableString("x");
        int[] events = {0};
        ChangeListener listener = e -> events[0]++;
        s.addChangeListener(listener);
        s.setText("x");
        s.setText("y");
        s.setText(null);
        s.setText(null);
        // Setting "x" over "x" and the second null fire nothing, so only "y" and the first null
        // count, giving two events.
        assertEquals(2, events[0]);
        assertTrue(MutableString.isEmpty(s));
        assertTrue(MutableString.isEmpty(null));
        assertFalse(MutableString.isEmpty(new MutableString("a")));
        // Equality goes by text, so a string whose text was set to null equals one built with
        // null.
        assertEquals(new MutableString(null), s);
        s.removeChangeListener(listener);
        s.setText("z");
        assertEquals(2, events[0]);
    }
}

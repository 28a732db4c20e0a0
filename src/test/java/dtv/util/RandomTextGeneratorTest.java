/*
 * Checks that the shared random text generator returns text of the requested length made only of
 * the listed characters, and a different text on the next call.
 */
package dtv.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomTextGeneratorTest {

    /**
     * The timeout makes the test fail rather than hang if generation does not finish within five
     * seconds.
     */
    @Test(timeout = 5000)
    public void testGivesTextOfTheLengthFromTheEncodedSet() {
        String text = RandomTextGenerator.getInstance().nextRandom(20);
        assertTrue(text, text.matches("[134679ACDEFGHIJKLMNPQRTWXY]{20}"));
        assertNotEquals(text, RandomTextGenerator.getInstance().nextRandom(20));
    }
}

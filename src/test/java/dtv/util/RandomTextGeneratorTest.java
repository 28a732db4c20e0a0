package dtv.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomTextGeneratorTest {

    @Test(timeout = 5000)
    public void testGivesTextOfTheLengthFromTheEncodedSet() {
        String a = RandomTextGenerator.getInstance().nextRandom(20);
        assertTrue(a, a.matches("[134679ACDEFGHIJKLMNPQRTWXY]{20}"));
        assertNotEquals(a, RandomTextGenerator.getInstance().nextRandom(20));
    }
}

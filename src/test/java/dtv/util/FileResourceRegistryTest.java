/*
 * Checks that FileResourceRegistry returns a file: key ending in the given extension and hands
 * back the same bytes for that key, with null for keys that are not URLs or were never registered.
 */
package dtv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileResourceRegistryTest {

    @Test
    public void testRegisteredBytesComeBackByKey() {
        FileResourceRegistry registry = new FileResourceRegistry();
        String key = registry.registerResource("png", new byte[] {1, 2, 3});
        assertTrue(key, key.startsWith("file:/") && key.endsWith(".png"));
        assertArrayEquals(new byte[] {1, 2, 3}, registry.getResource(key));
        assertNull(registry.getResource("not a url"));
        assertNull(registry.getResource(key + ".missing"));
    }
}

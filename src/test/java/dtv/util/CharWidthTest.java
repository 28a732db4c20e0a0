/*
 * Checks which characters CharWidth counts as wide, first with its built-in ranges and then with
 * ranges read from a file, which are expected to replace the built-in set.
 */
package dtv.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharWidthTest {

    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    @Test
    public void testWideRangesBuiltInAndFromFile() throws Exception {
        CharWidth cw = new CharWidth();
        assertFalse(cw.isWide('A'));
        assertTrue(cw.isWide('\u65e5'));
        assertTrue(cw.isWide('\uac00'));
        assertFalse(cw.isWide('\uff71'));
        File f = tmp_.newFile("ranges.txt");
        // Hex ranges written as start..end, one per line, with # starting a comment line.
        Files.write(f.toPath(), "# wide\n3000..303E\n4E00..9FBB\n".getBytes("US-ASCII"));
        CharWidth fromFile = new CharWidth(f.getPath());
        assertTrue(fromFile.isWide('\u3000'));
        assertTrue(fromFile.isWide('\u65e5'));
        // U+AC00 is wide by default but lies outside both file ranges, so the file's ranges are
        // all that count.
        assertFalse(fromFile.isWide('\uac00'));
    }
}

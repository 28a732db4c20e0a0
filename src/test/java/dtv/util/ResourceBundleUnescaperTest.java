/*
 * Runs the resource bundle unescaper as a command-line program with the -u option on a temporary
 * properties file. It checks the UTF-16 output, that an existing output file is left alone, and
 * that a missing input produces no output.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceBundleUnescaperTest {

    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    @Test
    public void testWritesUnescapedUtf16AndRefusesToOverwrite() throws Exception {
        File src = tmp_.newFile("in.properties");
        Files.write(src.toPath(), "# \\u00e9 kept\nk=Gr\\u00fc\\u00DFe \\u65e5 a\\tb\n".getBytes(StandardCharsets.US_ASCII));
        // The output goes into a subfolder that does not exist yet, so the run must create it.
        File dest = new File(tmp_.getRoot(), "out/out.properties");
        ResourceBundleUnescaper.main(new String[] {"-u", src.getPath(), dest.getPath()});
        byte[] written = Files.readAllBytes(dest.toPath());
        // 0xFE is the first byte of a big-endian UTF-16 byte order mark, which the UTF_16 decoder
        // below reads and drops.
        assertEquals((byte) 0xFE, written[0]);
        assertEquals("# \\u00e9 kept\r\nk=Gr\u00fc\u00dfe \u65e5 a\\tb\r\n", new String(written, StandardCharsets.UTF_16));

        Files.write(src.toPath(), "k=new\n".getBytes(StandardCharsets.US_ASCII));
        ResourceBundleUnescaper.main(new String[] {"-u", src.getPath(), dest.getPath()});
        // A second run with a different input leaves the file at its earlier length, so the
        // existing output is not overwritten.
        assertEquals(written.length, dest.length());

        File none = new File(tmp_.getRoot(), "none.properties");
        File dest2 = new File(tmp_.getRoot(), "out2.properties");
        ResourceBundleUnescaper.main(new String[] {"-u", none.getPath(), dest2.getPath()});
        // A missing input creates no output file.
        assertFalse(dest2.exists());
    }
}

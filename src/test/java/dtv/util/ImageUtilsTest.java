/*
 * Checks ImageUtils reading image type, size and MIME type from GIF, PNG and BMP data, including
 * an old BMP header built by hand, that loadBMP closes its file, and the message for unknown data.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Test;

import dtv.util.image.IImageInformation;
import dtv.util.image.UnsupportedImageTypeException;

public class ImageUtilsTest {

    /**
     * Writes a blank RGB image of the given format and size with ImageIO and reads its details
     * back from the bytes.
     */
    private static String info(String argFormat, int argWidth, int argHeight) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(argWidth, argHeight, BufferedImage.TYPE_INT_RGB), argFormat, out);
        return describe(ImageUtils.getImageInfo(new ByteArrayInputStream(out.toByteArray())));
    }

    /**
     * Formats the details as "type WxH mime" so one string comparison checks them all.
     */
    private static String describe(IImageInformation argInfo) {
        return argInfo.getImageType() + " " + argInfo.getWidth() + "x" + argInfo.getHeight() + " "
                + argInfo.getMimeType();
    }

    @Test
    public void testReadsSizeAndTypeOfGifPngAndBmp() throws Exception {
        assertEquals("GIF89a 300x21 image/gif", info("gif", 300, 21));
        // A width of 70000 does not fit in 16 bits, so it checks that the PNG width is read in
        // full.
        assertEquals("PNG 70000x2 image/x-png", info("png", 70000, 2));
        assertEquals("BMP 37x300 image/x-ms-bmp", info("bmp", 37, 300));
    }

    @Test
    public void testOldBmpCoreHeaderHasShortDimensions() throws Exception {
        // Signature BM, then header size 12 at offset 14, the short core header whose width and
        // height are two little-endian bytes each.
        byte[] header = new byte[32];
        header[0] = 'B';
        header[1] = 'M';
        header[14] = 12;
        // Width 0x012c is 300 and height 0xffff is read as 65535, an unsigned value.
        header[18] = (byte) 0x2c;
        header[19] = 1;
        header[20] = (byte) 0xff;
        header[21] = (byte) 0xff;
        assertEquals("BMP 300x65535 image/x-ms-bmp", describe(ImageUtils.getImageInfo(header)));
    }

    @Test
    public void testLoadBmpReleasesTheFile() throws Exception {
        // Linux lists each open descriptor as a link here; the assumption skips the test on
        // systems without it.
        File fds = new File("/proc/self/fd");
        Assume.assumeTrue(fds.isDirectory());
        File bmp = File.createTempFile("image", ".bmp");
        bmp.deleteOnExit();
        ImageIO.write(new BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
        assertEquals(4, ImageUtils.loadBMP(bmp).getHeight(null));
        StringBuilder open = new StringBuilder();
        for (File fd : fds.listFiles()) {
            // A descriptor may close between listing and reading its link, so that failure is
            // ignored.
            try {
                open.append(Files.readSymbolicLink(fd.toPath())).append('\n');
            } catch (IOException ex) {
                // closed meanwhile
            }
        }
        // No open descriptor may still point at the image once loadBMP has returned.
        assertFalse(open.toString().contains(bmp.getCanonicalPath()));
    }

    @Test
    public void testUnknownDataIsRefused() {
        UnsupportedImageTypeException ex = assertThrows(UnsupportedImageTypeException.class,
                () -> ImageUtils.getImageInfo("hello world".getBytes("US-ASCII")));
        // The message lists the first six bytes in decimal: h, e, l, l, o and the space.
        assertEquals("unknown format: ( 104, 101, 108, 108, 111, 32 )", ex.getMessage());
    }
}

/*
 * Tests PDF generation from XHTML with an image watermark, then password encryption with chosen
 * permissions, reading each result back through iText's PdfReader. The first test passes the
 * generated bytes straight into securePDF, so securing is checked on real builder output. The
 * second test checks that missing or unusable arguments are refused with IllegalArgumentException.
 */
package dtv.util.pdf;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfBuilderTest {

  private static final String XHTML = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
      + "<h1>Receipt 42</h1><p>Total: 12.50</p></body></html>";

  @Rule
  public TemporaryFolder dir_ = new TemporaryFolder();

  @Test
  public void testCreateWatermarkAndSecure() throws Exception {
    File mark = dir_.newFile("mark.png");
    // A blank 40x40 RGB PNG in the temporary folder serves as the watermark; only a readable image
    // file is needed, not any particular content.
    ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", mark);

    ByteArrayOutputStream pdf = PdfBuilder.createPdfFromXhtml(XHTML, "UTF-8", mark.getPath());
    PdfReader reader = new PdfReader(pdf.toByteArray());
    assertEquals(1, reader.getNumberOfPages());
    // Decoding as ISO-8859-1 maps each byte to one char, so the heading text can be searched
    // whatever the other bytes in the stream are.
    assertTrue(new String(reader.getPageContent(1), "ISO-8859-1").contains("Receipt 42"));
    PdfDictionary resources =
      (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(1).get(PdfName.RESOURCES));
    PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.XOBJECT));
    // The page resources must hold exactly one XObject, which this test takes to be the watermark
    // image.
    assertEquals(1, xobjects.size());

    PdfPrivileges privileges = PdfPrivileges.getDefaultPdfPrivileges();
    privileges.allowCopy();
    ByteArrayOutputStream secured = PdfBuilder.securePDF(pdf, privileges, "secret", "UTF-8");
    try {
      new PdfReader(secured.toByteArray());
      fail("opened without the password");
    } catch (IOException expected) {
      // bad user password
    }
    reader = new PdfReader(secured.toByteArray(), "secret".getBytes("UTF-8"));
    assertTrue(reader.isEncrypted());
    // Masking with allowed plus ALLOW_MODIFY_CONTENTS checks both sides: printing, screen readers
    // and copy must be granted, and if modification were also granted the masked value would
    // exceed allowed and fail.
    int allowed = PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_SCREENREADERS | PdfWriter.ALLOW_COPY;
    assertEquals(allowed, reader.getPermissions() & (allowed | PdfWriter.ALLOW_MODIFY_CONTENTS));
  }

  @Test
  public void testRefusesMissingInput() {
    try {
      // A null document is refused before any other argument is looked at.
      PdfBuilder.securePDF(null, null, null, null);
      fail("secured no document");
    } catch (IllegalArgumentException expected) {
      // refused
    }
    try {
      // A password with no encoding to turn it into bytes is refused, even with a document
      // present.
      PdfBuilder.securePDF(new ByteArrayOutputStream(), null, "secret", null);
      fail("password without encoding");
    } catch (IllegalArgumentException expected) {
      // refused
    }
    // Each row breaks one argument: no XHTML, no encoding, and a watermark path to a file that was
    // never created.
    for (String[] args : new String[][] {{null, "UTF-8", null}, {XHTML, null, null},
        {XHTML, "UTF-8", new File(dir_.getRoot(), "none.png").getPath()}}) {
      try {
        PdfBuilder.createPdfFromXhtml(args[0], args[1], args[2]);
        fail("accepted " + args[0] + ", " + args[1] + ", " + args[2]);
      } catch (IllegalArgumentException expected) {
        // refused
      }
    }
  }
}

package dtv.util.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import dtv.util.FileResourceRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Utility class for creating PDF files.
 * 
 * This class uses the XhtmlRenderer project, itext, and bouncycastle libraries.
 * Flying Saucer/XhtmlRenderer supports xhtml to pdf rendering with some issues. It doesn't
 * support all elements and some elements like anchor tags render differently in pdf format compared to the 
 * html format. 
 *
 */
public class PdfBuilder {
    /**
     * logger
     */
    private static final Logger _logger = Logger.getLogger(PdfBuilder.class);

    /**
     * Creates a PDF document from a given XHTML String.
     *
     * @param argXhtml String representing an XHTML document. Must be well formed XHTML or an exception will be thrown.
     * @param argXHTMLDocEncoding The character encoding of the XHTML document.
     * @return a ByteArrayOutputSteam of the created PDF document
     */
    public static ByteArrayOutputStream createPdfFromXhtml(String argXhtml, String argXHTMLDocEncoding) {
        // No watermark is applied, and the unmarked document is returned.
        return createPdfFromXhtml(argXhtml, argXHTMLDocEncoding, null);
    }
    
    /**
     * Creates a PDF document from a given XHTML String.
     * @param argXhtml String representing an XHTML document. Must be well formed XHTML or an exception will be thrown.
     * @param argXHTMLDocEncoding The character encoding of the XHTML document.
     * @param argWatermark A String representing a file path to a watermark image to mark the pdf with.
     * @return a ByteArrayOutputSteam of the created PDF document
     */
    public static ByteArrayOutputStream createPdfFromXhtml(String argXhtml,
        String argXHTMLDocEncoding, String argWatermark) {

        if (argXhtml == null) {
            throw new IllegalArgumentException("XHTML document is null");
        }
        if (argXHTMLDocEncoding == null) {
            throw new IllegalArgumentException(
                "Must provide encoding for XHTML doc");
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The renderer loads the XHTML by URL, so the content is registered as a resource first.
        FileResourceRegistry registry = new FileResourceRegistry();
        try {
            // Register the XHTML as a resource so the renderer can load it by URL
            String url = registry.registerResource(".xhtml",
                argXhtml.getBytes(argXHTMLDocEncoding));

            ITextRenderer renderer = new ITextRenderer();
            renderer.setDocument(url);
            renderer.layout();
            // Passing false leaves the document open, so finishPDF() must follow before the stream
            // holds a complete PDF.
            renderer.createPDF(outputStream, false);
            renderer.finishPDF();

            // addWatermark in PdfBuilder handles null and blank watermarks.
            outputStream = addWatermark(outputStream, argWatermark);

            // This may be a different stream from the one the renderer wrote to, once watermarking
            // has run.
            return outputStream;
        } catch (DocumentException e) {
            throw new PdfException(
                "Problem encountered while creating PDF document", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                "Incorrect character encoding provided for PDF document creation",
                e);
        }
    }

    /**
     * Secures a PDF document according to the provided {@link PdfPrivileges}
     *
     * @param argOutputStream
     *            PDF output stream to be secured
     * @param argPrivileges
     *            (optional) A PdfPrivileges object for securing the PDF document.
     *            Defaults to {@link PdfPrivileges#getDefaultPdfPrivileges()} if null is provided.
     * @param argPassword
     *            (optional) Password used as both user and owner password when
     *            securing the document. An empty password is used if null.
     * @param argPasswordCharEncoding
     *            Character encoding of the password. Defaults to UTF-8 if blank.
     * @return a ByteArrayOutputSteam of the created PDF document.
     * @throws IllegalArgumentException
     *             if argPassword is not null and argPasswordCharEncoding is
     *             null
     */
    public static ByteArrayOutputStream securePDF(ByteArrayOutputStream argOutputStream,
            PdfPrivileges argPrivileges, String argPassword, String argPasswordCharEncoding) throws PdfException {

        // This check runs before the null-document check, so a password with no encoding is
        // rejected even when the document is null. An empty or blank encoding passes here and
        // becomes UTF-8 below.
        if (argPasswordCharEncoding == null && argPassword != null) {
            throw new IllegalArgumentException("Must provide character encoding if a "
                + "password is to be used to secure PDF document.");
        }

        if (argOutputStream == null) {
            throw new IllegalArgumentException("PDF document is null");
        }

        // A null password becomes the empty String, and the same bytes serve as both the user and
        // the owner password.
        String password = argPassword == null ? "" : argPassword;
        String passwordCharEncoding = StringUtils.isBlank(argPasswordCharEncoding) ?
            "UTF-8" : argPasswordCharEncoding;

        PdfPrivileges privileges = argPrivileges == null ?
            PdfPrivileges.getDefaultPdfPrivileges() : argPrivileges;

        ByteArrayOutputStream securedPDF = new ByteArrayOutputStream();

        try {
            // Secure the PDF document according to the specified privileges
            PdfReader reader = new PdfReader(argOutputStream.toByteArray());
            PdfStamper stamper = new PdfStamper(reader, securedPDF);
            // In this iText API, the final true selects 128-bit key strength.
            stamper.setEncryption(
                    password.getBytes(passwordCharEncoding),
                    password.getBytes(passwordCharEncoding),
                    privileges.getPdfPrivilegeMask(),
                    true);
            // close() writes the encrypted output, so securedPDF is complete only after this call.
            stamper.close();
            return securedPDF;
        } catch (PdfException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new PdfException("Problem encrypting PDF document.", ex);
        }
    }

    /**
     * Adds watermark to argPDFOutputStream.
     *
     * @param argPDFOutputStream
     * @param argWatermark
     * @return a ByteArrayOutputStream containing the document
     * @throws PdfException
     */
    private static ByteArrayOutputStream addWatermark(ByteArrayOutputStream argPDFOutputStream,
        String argWatermark) throws PdfException {
        // No password is passed, so only an unencrypted document can be read here.
        // createPdfFromXhtml watermarks before any securing step.
        return addWatermark(argPDFOutputStream, argWatermark, null, null);
    }
    /**
     * Adds watermark to argPDFOutputStream.
     *
     * @param argPDFOutputStream - The pdf document to be watermarked.
     * @param argWatermark - The watermark image file path.
     * @param argPassword - Optional password.
     * @param argPasswordCharEncoding Character encoding of the password.
     * @return a ByteArrayOutputStream containing the document, or argPDFOutputStream if argWatermark is blank
     * @throws IllegalArgumentException if argWatermark does not point to an existing file.
     */
    @SuppressWarnings("resource")
    private static ByteArrayOutputStream addWatermark(ByteArrayOutputStream argPDFOutputStream, String argWatermark,
        String argPassword, String argPasswordCharEncoding) throws PdfException {

        // The same stream instance is returned, not a copy.
        if (StringUtils.isBlank(argWatermark)) {
            _logger.debug("No watermark to apply to pdf document.  Unmarked document will be substituted.");
            //Watermark is blank.  Nothing to do.
            return argPDFOutputStream;
        }

        // The file is checked before the document, so a missing image is reported even when the
        // document is null.
        if (!(new File(argWatermark)).exists()) {
            throw new IllegalArgumentException("Watermark file does not exist");
        }

        if (argPDFOutputStream == null) {
            throw new IllegalArgumentException("PDF document is null");
        }

        if (argPasswordCharEncoding == null && argPassword != null) {
            throw new IllegalArgumentException("Must provide character encoding if a "
                + "password is to be used to secure PDF document.");
        }

        ByteArrayInputStream inputStream =
            new ByteArrayInputStream(argPDFOutputStream.toByteArray());
        ByteArrayOutputStream waterMarkedDoc = new ByteArrayOutputStream();

        // Read input PDF and create output PDF
        try {
            PdfReader pdfReader = argPassword == null ? new PdfReader(inputStream) :
                new PdfReader(inputStream, argPassword.getBytes(argPasswordCharEncoding));
            int numPages = pdfReader.getNumberOfPages();

            // Create watermarked PDF
            PdfStamper stamp = new PdfStamper(pdfReader, waterMarkedDoc);

            // Image watermark
            Image img = Image.getInstance(argWatermark);

            /* use coordinates from the image if you intend to use it unaltered */
            img.setAbsolutePosition(0, 0);

            PdfContentByte under;
            // iText numbers pages from 1.
            for (int i = 1; i <= numPages; i++) {
                // Under-content is drawn beneath the page content, so the image shows behind text.
                under = stamp.getUnderContent(i);
                under.addImage(img);
            }

            // The watermarked output is complete only after close().
            stamp.close();

        } catch (PdfException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new PdfException("Watermarking of PDF failed!", ex);
        }

        return waterMarkedDoc;
    }
}

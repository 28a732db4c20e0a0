/*
 * Wraps an id and a byte array as an XML-serializable value. writeXml writes an element with an id
 * attribute and a base64 "bytes" child, gzipping first when that makes the data smaller and then
 * adding zipped="true". fromXml reverses this, undoing base64 and then gzip. The zip decision is
 * kept in shouldZip_, so later writes follow it.
 */
package dtv.util.xmlexport;

import dtv.util.Base64;
import dtv.util.zip.GZipUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@SuppressWarnings("javadoc")
public class XmlSerializableByteArray
        implements IXmlSerializable, Cloneable {

    private static final Logger logger_ = Logger.getLogger(XmlSerializableByteArray.class);
    private static final String BYTES_TAG = "bytes";
    private static final String ZIPPED_TAG = "zipped";
    private static final String ID_TAG = "id";
    private static final String XML_TAG = "XmlSerializableByteArray";

    public static XmlSerializableByteArray fromXml(final String argXml)
            throws IOException {
        // The builder does not validate the document.
        SAXBuilder builder = new SAXBuilder(false);
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc;
        try {
            doc = builder.build(new StringReader(argXml));
        } catch (final JDOMException ex) {
            if (logger_.isDebugEnabled()) {
                logger_.debug("CAUGHT EXCEPTION with " + argXml, ex);
            }
            IOException ioex = new IOException();
            ioex.initCause(ex);
            throw ioex;
        }
        Element root = doc.getRootElement();
        // The root element must be exactly XmlSerializableByteArray, or an IOException is thrown.
        if (!root.getName().equals(XML_TAG)) {
            throw new IOException("unexpected root [" + root.getName() + "]");
        }

        String id = XmlImportHelper.getStringAttribute(root, ID_TAG);
        byte[] bytes = Base64.base64ToByteArray(root.getChildText(BYTES_TAG));
        // A missing zipped attribute reads as false, so the bytes are used as decoded.
        boolean zipped = XmlImportHelper.getBooleanAttribute(root, ZIPPED_TAG);

        if (zipped) {
            bytes = GZipUtils.unzip(bytes);
        }

        // The zipped flag becomes shouldZip_. A value read unzipped is later written without
        // trying compression; a value read zipped is compressed and compared again.
        return new XmlSerializableByteArray(id, bytes, zipped);
    }

    private final String serializableId_;

    private final byte[] bytes_;

    /**
     * null means not yet decided; FALSE skips compression, and TRUE or null make writeXml try it.
     */
    private Boolean shouldZip_ = null;

    public XmlSerializableByteArray(final String argId, final byte[] argBytes) {
        this.serializableId_ = argId;
        this.bytes_ = argBytes;
    }

    // Used by fromXml() and clone()
    protected XmlSerializableByteArray(final String argId, final byte[] argBytes,
        final boolean argShouldZip) {
        this(argId, argBytes);
        shouldZip_ = argShouldZip;
    }

    /**
     * Returns a copy, so changes made by callers do not reach the stored bytes.
     */
    public byte[] getBytes() {
        int len = bytes_.length;
        byte[] copy = new byte[len];
        System.arraycopy(bytes_, 0, copy, 0, len);
        return copy;
    }

    /*
     * (non-Javadoc)
     * @see dtv.util.xmlexport.IXmlSerializable#getLoaderClassName()
     */

    @Override
    public String getLoaderClassName() {
        return XmlSerializableByteArray.class.getName();
    }

    /*
     * (non-Javadoc)
     * @see dtv.util.xmlexport.IXmlSerializable#getSerializableId()
     */

    @Override
    public String getSerializableId() {
        return serializableId_;
    }

    /*
     * (non-Javadoc)
     * @see dtv.util.xmlexport.IXmlSerializable#writeXml(dtv.util.xmlexport.XmlExportWriter)
     */

    @Override
    public void writeXml(final XmlExportWriter argW)
            throws IOException {
        Collection<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(new Attribute(ID_TAG, serializableId_));

        byte[] bytes;
        if (Boolean.FALSE.equals(shouldZip_)) {
            bytes = bytes_;
        } else {
            bytes = GZipUtils.zip(bytes_);
            // Example: if 100 bytes zip to 60, the zipped form is written and shouldZip_ becomes
            // TRUE. If they zip to 120, the raw bytes are written and shouldZip_ becomes FALSE, so
            // later writes skip zipping.
            if (bytes.length < bytes_.length) {
                attributes.add(new Attribute(ZIPPED_TAG, "true"));
                shouldZip_ = Boolean.TRUE;
            } else {
                bytes = bytes_;
                shouldZip_ = Boolean.FALSE;
            }
        }

        argW.writeHeader(XML_TAG, attributes);
        // writestring skips the bytes element when the base64 text is empty, as with a zero-length
        // array.
        argW.writestring(BYTES_TAG, Base64.byteArrayToBase64(bytes));
        argW.writeFooter(XML_TAG);
    }

    @Override
    protected Object clone() {
        // The clone keeps an undecided zip state undecided and gets its own copy of the bytes.
        if (shouldZip_ == null) {
            return new XmlSerializableByteArray(serializableId_, getBytes());
        }
        return new XmlSerializableByteArray(serializableId_, getBytes(), shouldZip_.booleanValue());
    }
}

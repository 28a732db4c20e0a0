package dtv.util;

import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This final class provides operations to handle XML.
 *
 */
public final class XmlUtils {

    public static final String CDATA_OPEN = "<![CDATA[";
    public static final String CDATA_CLOSE = "]]>";
    /**
     * The combined length of both markers is 9 + 3 = 12 characters, used to presize buffers.
     */
    private static final int CDATA_LENGTH = CDATA_OPEN.length()
            + CDATA_CLOSE.length();

    /**
     * This operation returns a beautified version of the passed XML string.
     *
     * @param argXml
     *            the XML string
     * @return beautified XML
     */
    public static final String getBeautifiedXml(String argXml) {
        try {
            // Build document without resolving external entities or DTDs.
            SAXBuilder builder = new SAXBuilder();
            // External DTDs and external general and parameter entities are not loaded, so parsing
            // uses only the given string.
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(new StringReader(argXml));

            // Create output, and hand it to the document.
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            StringWriter writer = new StringWriter();

            outputter.output(doc, writer);
            return writer.toString();
        } catch (Exception ee) {
            // Any parse or output failure is rethrown unchecked. The input text is included in the
            // message and the cause is kept.
            throw new RuntimeException("An error occured while beautifying XML "
                    + argXml, ee);
        }
    }

    /**
     * Replaces characters in the contents of a tag in 'target' with '*'
     * characters, optionally leaving one or more characters at the end of
     * the tag's contents unmasked.
     * <p>
     * For example, with a target of
     * <code>&lt;world&gt;0123456789&lt;/world&gt;</code>:
     * <p>
     * <code>maskTagContents(target, "world", 4)</code> changes the contents to
     * <code>******6789</code>
     * <p>
     * <code>maskTagContents(target, "world", 0)</code> changes the contents to
     * <code>**********</code>
     *
     * @param argTarget
     *            the StringBuffer with the contents to mask
     * @param argTagName
     *            is the name of the tag (&lt;tagName&gt;) that of which the
     *            contents should be masked
     * @param argUnmaskedLength
     *            the length of the contents that should remain unmasked
     */
    public static void maskTagContents(StringBuffer argTarget,
                                       String argTagName,
                                       int argUnmaskedLength) {
        String startTag = "<" + argTagName + ">";
        String endTag = "</" + argTagName + ">";

        maskTagContents(argTarget, startTag, endTag, argUnmaskedLength);
    }

    /**
     * Replaces characters in the contents of a tag in 'target' with '*'
     * characters, optionally leaving one or more characters at the end of
     * the tag's contents unmasked.<p>
     * For example, with a target of
     * <code>&lt;foo&gt;0123456789&lt;/foo&gt;</code>:
     * <p>
     * <code>
     * maskTagContents(target, "&lt;foo&gt;", "&lt;/foo&gt;", 4)
     * </code>
     * changes the contents to <code>******6789</code>
     * <p>
     * <code>
     * maskTagContents(target, "&lt;foo&gt;", "&lt;/foo&gt;", 0)
     * </code>
     * changes the contents to <code>**********</code>.
     *
     * @param argTarget
     *            the StringBuffer with the contents to mask
     * @param argStartTag
     *            is the opening tag (&lt;tagName&gt;) of the elements
     *            contents that should be masked
     * @param argEndTag
     *            is the closing tag (&lt;/tagName&gt;) of the elements
     *            contents that should be masked
     * @param argUnmaskedLength
     *            the length of the contents that should remain unmasked
     */
    public static void maskTagContents(StringBuffer argTarget,
                                       String argStartTag,
                                       String argEndTag,
                                       int argUnmaskedLength) {
        // Every occurrence of the start tag is processed, from left to right.
        int startTagStart = argTarget.indexOf(argStartTag);
        int endTagStart;
        int contentStart;
        int contentLength;
        int replaceLength;

        while (startTagStart != -1) {
            contentStart = startTagStart + argStartTag.length();
            endTagStart = argTarget.indexOf(argEndTag, contentStart);

            // An unterminated tag ends the scan.
            if (endTagStart == -1) {
                break;
            }

            // Example: in <world>0123456789</world> the content length is 10. With 4 left
            // unmasked, 6 characters are replaced.
            contentLength = (endTagStart - contentStart);

            replaceLength = contentLength - argUnmaskedLength;
            // Content no longer than the unmasked length is left as is.
            if (replaceLength > 0) {
                argTarget.replace(contentStart,
                        contentStart + replaceLength,
                        StringUtils.fill('*', replaceLength));
            }

            // The replacement keeps the same length, so endTagStart is still valid for resuming
            // the search.
            startTagStart = argTarget.indexOf(argStartTag, endTagStart);
        }
    }

    /**
     * Replaces characters in the contents of a tag in 'target' with '*'
     * characters, optionally leaving one or more characters at the end of
     * the tag's contents unmasked.<p>
     *
     * For example, with a target of
     * <code>&lt;world&gt;0123456789&lt;/world&gt;</code>:
     * <p>
     * <code>maskTagContents(target, "world", 4)</code>
     * changes the contents to <code>******6789</code>
     * <p>
     * <code>maskTagContents(target, "world", 0)</code>
     * changes the contents to <code>**********</code>
     *
     * @param argTarget
     *            the StringBuilder with the contents to mask
     * @param argTagName
     *            is the name of the tag (&lt;tagName&gt;) that of which the
     *            contents should be masked
     * @param argUnmaskedLength
     *            the length of the contents that should remain unmasked
     */
    public static void maskTagContents(StringBuilder argTarget,
                                       String argTagName,
                                       int argUnmaskedLength) {
        String startTag = "<" + argTagName + ">";
        String endTag = "</" + argTagName + ">";

        maskTagContents(argTarget, startTag, endTag, argUnmaskedLength);
    }

    /**
     * Replaces characters in the contents of a tag in 'target' with
     * '*' characters, optionally leaving one or more characters at the end
     * of the tag's contents unmasked.<p>
     * For example, with a target of
     * <code>&lt;foo&gt;0123456789&lt;/foo&gt;</code>:
     * <p>
     * <code>
     * maskTagContents(target, "&lt;foo&gt;", "&lt;/foo&gt;", 4)
     * </code>
     * changes the contents to <code>******6789</code>
     * <p>
     * <code>
     * maskTagContents(target, "&lt;foo&gt;", "&lt;/foo&gt;", 0)
     * </code>
     * changes the contents to <code>**********</code>
     *
     * @param argTarget
     *            the StringBuilder with the contents to mask
     * @param argStartTag
     *            is the opening tag (&lt;tagName&gt;) of the elements
     *            contents that should be masked
     * @param argEndTag
     *            is the closing tag (&lt;/tagName&gt;) of the elements
     *            contents that should be masked
     * @param argUnmaskedLength
     *            the length of the contents that should remain unmasked
     */
    public static void maskTagContents(StringBuilder argTarget,
                                       String argStartTag,
                                       String argEndTag,
                                       int argUnmaskedLength) {
        // Same algorithm as the StringBuffer version above.
        int startTagStart = argTarget.indexOf(argStartTag);
        int endTagStart;
        int contentStart;
        int contentLength;
        int replaceLength;

        while (startTagStart != -1) {
            contentStart = startTagStart + argStartTag.length();
            endTagStart = argTarget.indexOf(argEndTag, contentStart);

            // An unterminated tag ends the scan.
            if (endTagStart == -1) {
                break;
            }

            contentLength = (endTagStart - contentStart);

            replaceLength = contentLength - argUnmaskedLength;
            if (replaceLength > 0) {
                argTarget.replace(contentStart,
                        contentStart + replaceLength,
                        StringUtils.fill('*', replaceLength));
            }

            // The replacement keeps the same length, so endTagStart is still valid for resuming
            // the search.
            startTagStart = argTarget.indexOf(argStartTag, endTagStart);
        }
    }

    /**
     * This operation removes all namespace declarations from an XML string.
     *
     * @param argSource
     *            the XML string
     * @return the string without namespace declarations
     */
    public static String stripNamespaceDeclarations(String argSource) {
        // Removes both default and prefixed xmlns attributes together with the blank before them
        // and their quoted values.
        return argSource
                .replaceAll("\\s*xmlns(\\s*)((:[^=\\s]*)?\\s*)=(\\s*)\"(.*?)\"", "");

    }

    /**
     * This operation strips namespaces from an XML string.
     *
     * @param argSource
     *            the XML string
     * @return the string with namespaces removed
     */
    public static String stripNamespaces(String argSource) {
        // Drops the prefix from start and end tags, e.g. <ns:item> becomes <item> and </ns:item>
        // becomes </item>.
        return argSource.replaceAll("(</?)([a-zA-Z]+?):", "$1");
    }

    /**
     * This operation removes the schema declaration from an XML string.
     *
     * @param argSource
     *            the XML string
     * @return the string with the schema declaration removed
     */
    public static String stripSchemaDeclaration(String argSource) {
        // Removes schemaLocation and noNamespaceSchemaLocation attributes with their quoted
        // values.
        return argSource
                .replaceAll("\\s+([\\w.-]+:)?(noNamespace)?[sS]chemaLocation=\"(.*?)\"",
                        "");
    }

    /**
     * This operation removes the xml declaration from the XML string.
     *
     * @param argSource
     *            the XML string
     * @return the string with the xml declaration removed
     */
    public static String stripXmlDeclaration(String argSource) {
        // Only the first declaration is removed.
        return argSource.replaceFirst("<\\?xml (.*?)\\?>", "");
    }

    /**
     * See {@link #toXmlSafe(StringBuilder) toXmlSafe(StringBuilder)}.
     *
     * @param argString
     *            the string to make XML safe.
     * @return the String, with XML sensitive characters replaced by the char's
     *         escape code if necessary.
     */
    public static String toXmlSafe(String argString) {
        // Works on a copy, so the caller's String is untouched.
        StringBuilder buffer = new StringBuilder(argString);

        return toXmlSafe(buffer).toString();
    }

    /**
     * See {@link #toXmlSafe(StringBuilder, StringBuilder) toXmlSafe(StringBuilder, StringBuilder)}.
     *
     * @param argBuffer
     *            the buffer.
     * @return the StringBuilder, with XML sensitive characters replaced by the
     *         char's escape code as necessary.
     */
    public static StringBuilder toXmlSafe(StringBuilder argBuffer) {
        return toXmlSafe(argBuffer, new StringBuilder());
    }

    /**
     * Replaces <, >, ', ", and & with XML/HTML compatible escape
     * codes and removes any characters below 0x20 in the string buffer.
     *
     * @param argBuffer
     *            is the place where the string to make XML safe comes from
     *            and goes back to.
     * @param argWarnings
     *            is the buffer where any warnings will go.  For each removed
     *            non-printable character a message is appended to
     *            <code>warnings</code>
     * @return The StringBuilder, with XML sensitive characters replaced
     *         by the char's escape code as necessary.
     */
    public static StringBuilder toXmlSafe(StringBuilder argBuffer,
                                          StringBuilder argWarnings) {

        // Length is re-read on every pass because replacements grow or shrink the buffer.
        for (int i = 0; i < argBuffer.length(); i++) {
            char c = argBuffer.charAt(i);
            switch (c) {
                case '<':
                    argBuffer.replace(i, i + 1, "&lt;");
                    // Skip past the inserted entity. Example: "&lt;" is 4 characters; 3 are
                    // skipped here and the loop adds 1.
                    i = i + 3;
                    break;
                case '>':
                    argBuffer.replace(i, i + 1, "&gt;");
                    i = i + 3;
                    break;
                case '\'':
                    argBuffer.replace(i, i + 1, "&apos;");
                    i = i + 5;
                    break;
                case '\"':
                    argBuffer.replace(i, i + 1, "&quot;");
                    i = i + 5;
                    break;
                case '&':
                    argBuffer.replace(i, i + 1, "&amp;");
                    i = i + 4;
                    break;
                // This range also covers tab, line feed and carriage return, so those are removed
                // too.
                case 0x00:
                case 0x01:
                case 0x02:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08:
                case 0x09:
                case 0x0A:
                case 0x0B:
                case 0x0C:
                case 0x0D:
                case 0x0E:
                case 0x0F:
                case 0x10:
                case 0x11:
                case 0x12:
                case 0x13:
                case 0x14:
                case 0x15:
                case 0x16:
                case 0x17:
                case 0x18:
                case 0x19:
                case 0x1A:
                case 0x1B:
                case 0x1C:
                case 0x1D:
                case 0x1E:
                case 0x1F:
                    argBuffer.replace(i, i + 1, "");
                    // Step back so the next character, now at this index, is examined
                    i--;
                    // The code is printed in hex without padding, so 0x09 appears as "0x9".
                    argWarnings.append("replacing non-printable char 0x"
                            + Integer.toString(c, 16) + "\n");
                    break;
            }
        }

        return argBuffer;
    }

    /**
     * This operation wraps the argument XML string in CDATA tags to allow being
     * be placed within an XML element safely.
     *
     * @param argSource
     *            the xml string
     * @return the String wrapped in CDATA tags.
     */
    public static String wrapWithCdata(String argSource) {
        // Presized for the source plus both markers, so appending never reallocates.
        StringBuilder xml = new StringBuilder(argSource.length()
                + XmlUtils.CDATA_LENGTH);

        xml.append(XmlUtils.CDATA_OPEN).append(argSource)
                .append(XmlUtils.CDATA_CLOSE);
        return xml.toString();
    }

    /**
     * This operation wraps the argument StringBuffer in CDATA tags.
     *
     * @param argSource
     *            the StringBuffer
     * @return the same StringBuffer wrapped in CDATA
     */
    public static StringBuffer wrapWithCdata(StringBuffer argSource) {
        // Holding the buffer's lock keeps the insert and the append together against other threads
        // using the same buffer.
        synchronized (argSource) {
            argSource.ensureCapacity(argSource.capacity() + XmlUtils.CDATA_LENGTH);
            return argSource.insert(0, XmlUtils.CDATA_OPEN)
                    .append(XmlUtils.CDATA_CLOSE);
        }
    }

    /**
     * This operation wraps the argument StringBuilder in CDATA tags.
     *
     * @param argSource
     *            the StringBuilder
     * @return the same StringBuilder wrapped in CDATA
     */
    public static StringBuilder wrapWithCdata(StringBuilder argSource) {
        // The buffer is wrapped in place, and the same instance is returned.
        argSource.ensureCapacity(argSource.capacity() + XmlUtils.CDATA_LENGTH);
        return argSource.insert(0, XmlUtils.CDATA_OPEN)
                .append(XmlUtils.CDATA_CLOSE);
    }
}

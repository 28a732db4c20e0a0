/*
 * Writes XML elements to a parent writer. An opening tag is held in openHeader_ until the next
 * write. If a child follows, the tag is finished with ">" first; if the footer comes first, the
 * element becomes "<tag ... />". level_ tracks nesting, and with beautify on, each level adds two
 * spaces and each element ends with a newline; otherwise the output is compact. Tags, attribute
 * values and content are written as given.
 */
package dtv.util.xmlexport;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;

import org.jdom.Attribute;

@SuppressWarnings("javadoc")
public class XmlExportWriter
        extends Writer {

    private final Writer parent_;
    private final boolean beautify_;
    /**
     * Nesting depth: writeHeader raises it and writeFooter lowers it.
     */
    private int level_ = 0;
    /**
     * Start tag text, without its closing ">", still waiting to be written.
     */
    private String openHeader_ = null;

    public XmlExportWriter(Writer argParent, boolean argBeautify) {
        super();
        parent_ = argParent;
        beautify_ = argBeautify;
    }

    /*
     * (non-Javadoc)
     * @see java.io.Writer#close()
     */

    @Override
    public void close()
            throws IOException {
        parent_.close();
    }

    /*
     * (non-Javadoc)
     * @see java.io.Writer#flush()
     */

    @Override
    public void flush()
            throws IOException {
        parent_.flush();
    }

    /*
     * (non-Javadoc)
     * @see java.io.Writer#write(char[], int, int)
     */

    @Override
    @Deprecated
    public void write(char[] cbuf, int off, int len)
            throws IOException {
        // Writer's inherited write(String) methods end up in this override, so checkHeader's
        // super.write calls still reach the parent.
        parent_.write(cbuf, off, len);
    }

    public void writeElement(final String argTag, final Attribute... argMoreProperties)
            throws IOException {
        Attribute[] moreProperties = argMoreProperties;
        // A null attribute array is treated as no attributes.
        if (moreProperties == null) {
            moreProperties = new Attribute[0];
        }

        writeElement(argTag, Arrays.asList(moreProperties));
    }

    public void writeElement(final String argTag,
        final Collection<Attribute> argMoreProperties)
            throws IOException {
        // Any pending open tag must be finished before a child element is written.
        checkHeader(false);

        writeSpaces(level_);
        parent_.write("<");
        parent_.write(argTag);
        if (argMoreProperties != null) {
            for (final Attribute attr : argMoreProperties) {
                parent_.write(" ");
                parent_.write(attr.getName());
                parent_.write("=\"");
                parent_.write(attr.getValue());
                parent_.write("\"");
            }
        }
        parent_.write(" />");

        linebreak();
    }

    public void writeFooter(String argMainTag)
            throws IOException {
        // Lowering the level first puts the closing tag at its opening tag's indent. Example:
        // after writeHeader at level 0, level_ is 1, and the footer writes "</tag>" with no
        // indent.
        --level_;
        // If the header is still pending, the element had no content, and checkHeader writes it as
        // self-closing, so no separate closing tag follows.
        if (!checkHeader(true)) {
            writeSpaces(level_);
            parent_.write("</");
            parent_.write(argMainTag);
            parent_.write(">");
            linebreak();
        }
    }

    public void writeHeader(final String argMainTag)
            throws IOException {

        // The cast selects the Collection overload, and null means no attributes.
        writeHeader(argMainTag, (Collection<Attribute>) null);
    }

    public void writeHeader(String argMainTag, Attribute... argMoreProperties)
            throws IOException {

        writeHeader(argMainTag, Arrays.asList(argMoreProperties));
    }

    public void writeHeader(String argMainTag,
        Collection<Attribute> argMoreProperties)
            throws IOException {
        checkHeader(false);

        // The tag is indented at the current level, and children are then indented one level
        // deeper.
        writeSpaces(level_++);
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append(argMainTag);

        if (argMoreProperties != null) {
            for (Attribute attr : argMoreProperties) {
                sb.append(" ");
                sb.append(attr.getName());
                sb.append("=\"");
                sb.append(attr.getValue());
                sb.append("\"");
            }
        }

        // Nothing reaches the parent yet; the next write or footer decides how the tag ends.
        openHeader_ = sb.toString();
    }

    public void writestring(final String argTag, final String argContent)
            throws IOException {
        // Null or empty content writes nothing; other content is always wrapped in CDATA.
        if (!isEmpty(argContent)) {
            writeValue(argTag, argContent, true);
        }
    }

    public void writeValue(final Object argValue, boolean wrapWithCdata)
            throws IOException {
        // With an empty tag, the value is written bare, with no element around it.
        writeValue("", argValue, wrapWithCdata, null);
    }

    public void writeValue(final String argTag, final Object argValue, boolean wrapWithCdata)
            throws IOException {
        writeValue(argTag, argValue, wrapWithCdata, null);
    }

    public void writeValue(String argTag, Object argValue, boolean wrapWithCdata,
        Collection<Attribute> argMoreProperties)
            throws IOException {
        // Null values, and values whose string form is empty, write nothing and leave any pending
        // header untouched.
        if (argValue == null) {
            // write nothing
        } else {
            String asString = String.valueOf(argValue);
            if (asString.length() == 0) {
                // write nothing
            } else {
                checkHeader(false);
                writeSpaces(level_);

                if (!isEmpty(argTag)) {
                    parent_.write("<");
                    parent_.write(argTag);
                    if (argMoreProperties != null) {
                        for (Attribute attr : argMoreProperties) {
                            parent_.append(" ");
                            parent_.append(attr.getName());
                            parent_.append("=\"");
                            parent_.append(attr.getValue());
                            parent_.append("\"");
                        }
                    }
                    parent_.write(">");
                }
                if (wrapWithCdata) {
                    parent_.write("<![CDATA[");
                }
                parent_.write(String.valueOf(argValue));
                if (wrapWithCdata) {
                    parent_.write("]]>");
                }
                if (!isEmpty(argTag)) {
                    parent_.write("</");
                    parent_.write(argTag);
                    parent_.write(">");
                }

                linebreak();
            }
        }
    }

    /**
     * Returns true only if a pending tag was written. The footer uses that to skip its own closing
     * tag.
     */
    private boolean checkHeader(boolean argFromFooter)
            throws IOException {
        if (openHeader_ == null) {
            return false;
        }

        super.write(openHeader_);
        if (argFromFooter) {
            super.write(" /");
        }
        super.write(">");
        linebreak();

        openHeader_ = null;
        return true;
    }

    private boolean isEmpty(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        return false;
    }

    private void linebreak()
            throws IOException {
        if (beautify_) {
            parent_.write("\n");
        }
    }

    private void writeSpaces(final int count)
            throws IOException {
        if (beautify_) {
            for (int i = 0; i < count; ++i) {
                // Two spaces per level; nothing at all without beautify.
                parent_.write("  ");
            }
        }
    }

}

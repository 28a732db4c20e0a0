package dtv.util.xmlexport;

import java.io.IOException;

/**
 * An object that writes itself as XML elements.
 */
public interface IXmlExportable {

    /**
     * Writes this object through the writer.
     * @param argW the writer
     * @throws IOException if writing fails
     */
    void writeXml(XmlExportWriter argW) throws IOException;
}

package dtv.util.xmlexport;

/**
 * An object written as XML that can be rebuilt from that XML: the class named by
 * {@link #getLoaderClassName()} has a <code>public static</code> method <code>fromXml(String)</code>
 * returning the rebuilt object.
 */
public interface IXmlSerializable
        extends IXmlExportable {

    /**
     * @return the name of the class whose static <code>fromXml(String)</code> rebuilds this object
     */
    String getLoaderClassName();

    /**
     * @return the identifier of this object
     */
    String getSerializableId();
}

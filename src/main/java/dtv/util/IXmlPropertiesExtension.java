package dtv.util;

import java.util.Properties;

import org.jdom.Element;

/**
 * Use IXmlPropertiesExtension by instantiating one with an extension class
 *   and passing it the start element of extension properties.
 * <br><br>
 * For example, with the extension definition:
 * 	  &lt;extension name="gsr.extension.properties"
 *            view="dtv.gsr.extension.GsrProperties"/&gt;
 * <br><br>
 * the example properties as per GsrProperties
 * 	  &lt;extension name="gsr.extension.properties"&gt;
 * 	    &lt;property name="usecache" data-source="application" &gt;
 * 	      &lt;value&gt;true&lt;/value&gt;
 * 	      &lt;rule when="JBOSS"&gt;
 * 	        &lt;value&gt;false&lt;/value&gt;
 *            &lt;/rule&gt;
 *        &lt;/property&gt;
 * 	    &lt;property name="foo" data-source="foo" &gt;
 * 	      &lt;value&gt;bar&lt;/value&gt;
 * 	    &lt;/property&gt;
 *      &lt;/extension&gt;
 *
 **/
public interface IXmlPropertiesExtension
{
    /**
     * Abstract method to handle event extensions.
     * Forwarded to each registered event handler.
     **/
    void processExtension(Element eleExtensionProperties, Properties props);
}

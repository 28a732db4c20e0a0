/*
 * Static helpers that read values from JDOM elements. Each returns a default (false, 0 or null)
 * when the child or attribute is missing, and the int reader also does so when the value is not a
 * number.
 */
package dtv.util.xmlexport;

import dtv.util.EncodingHelper;

import org.jdom.Attribute;
import org.jdom.Element;

@SuppressWarnings("javadoc")
public final class XmlImportHelper {

    public static Object deserialize(Element argEl, String argName) {
        Element el = argEl.getChild(argName);
        if (el == null) {
            return null;
        }
        // Normalized text is trimmed with its inner whitespace collapsed; an empty result means
        // null.
        String txt = el.getTextNormalize();
        if (txt == null || txt.length() == 0) {
            return null;
        }

        return EncodingHelper.decodeObject(txt, true);
    }

    public static boolean getBooleanAttribute(Element argEl, String argName) {
        return getBooleanAttribute(argEl, argName, false);
    }

    public static boolean getBooleanAttribute(Element argEl, String argName, boolean argDefault) {
        Attribute attribute = argEl.getAttribute(argName);
        if (attribute == null) {
            return argDefault;
        }

        try {
            // parseBoolean does not throw: any value other than "true" (ignoring case) gives
            // false, not the default. For example, "yes" gives false even when argDefault is true.
            return Boolean.parseBoolean(attribute.getValue());
        } catch (Exception ex) {
            return argDefault;
        }
    }

    public static int getIntAttribute(Element argEl, String argName) {
        return getIntAttribute(argEl, argName, 0);
    }

    public static int getIntAttribute(Element argEl, String argName, int argDefault) {
        Attribute attribute = argEl.getAttribute(argName);
        if (attribute == null) {
            return argDefault;
        }

        try {
            // A value such as "12a" throws NumberFormatException, and the catch returns
            // argDefault.
            return Integer.parseInt(attribute.getValue());
        } catch (Exception ex) {
            return argDefault;
        }
    }

    public static String getStringAttribute(Element argEl, String argName) {
        Attribute attribute = argEl.getAttribute(argName);
        if (attribute == null) {
            return null;
        }

        return attribute.getValue();
    }

    /**
     * A private constructor, so no instances of this static-only class can be made.
     */
    private XmlImportHelper() {
        super();
    }
}

/*
 * Checks masking of element contents in XML text held in a StringBuilder or StringBuffer, and
 * escaping of XML special characters.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlUtilsTest {

    @Test
    public void testMasksEveryTagContentKeepingItsLength() {
        StringBuilder xml = new StringBuilder("<a><card>4111111111111111</card><b>x</b><card>12</card><card>123456</card></a>");
        XmlUtils.maskTagContents(xml, "card", 4);
        // Each card element keeps its last four characters and masks the rest with one '*' per
        // character. "12" is shorter than four and stays as it is, and "123456" gets two stars.
        assertEquals("<a><card>************1111</card><b>x</b><card>12</card><card>**3456</card></a>", xml.toString());
        StringBuffer buf = new StringBuffer("<p>secret</p><p>");
        // The tags can be given in full, and zero visible characters masks the whole content. The
        // trailing unclosed <p> is left alone.
        XmlUtils.maskTagContents(buf, "<p>", "</p>", 0);
        assertEquals("<p>******</p><p>", buf.toString());
        // <, & and double quotes become entities; the input has no > to test.
        assertEquals("a&lt;b &amp; &quot;c&quot;", XmlUtils.toXmlSafe("a<b & \"c\""));
    }

    @Test
    public void testStripKeepsOtherAttributes() {
        assertEquals("<a id=\"5\"><b c=\"d\"/></a>",
                XmlUtils.stripNamespaceDeclarations("<a xmlns:p=\"urn:p\" id=\"5\"><b c=\"d\"/></a>"));
        assertEquals("<root id=\"7\"/>",
                XmlUtils.stripSchemaDeclaration("<root id=\"7\" xsi:noNamespaceSchemaLocation=\"a.xsd\"/>"));
    }
}

/*
 * Runs one XmlParser directly on an in-memory document with a two-entry type map and collects each
 * root config it reports, to see how elements with no config class and the dtv:category attribute
 * are treated.
 */
package dtv.config.impl.parser;

import static org.junit.Assert.assertEquals;

import dtv.config.IConfig;
import dtv.config.impl.factory.TypeMapConfigFactory;
import dtv.config.impl.obj.SimpleMapConfig;
import dtv.config.impl.obj.StringConfig;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Parsing one resource directly: how elements without a config class and categories are handled. */
public class XmlSaxParserTest {

  private static List<IConfig<?>> parse(String argXml) throws Exception {
    Map<Object, Object> types = new HashMap<>();
    types.put("Group", SimpleMapConfig.class);
    types.put("String", StringConfig.class);
    XmlParser parser = XmlParser.newParser();
    parser.setConfigFactory(new TypeMapConfigFactory(types));
    List<IConfig<?>> roots = new ArrayList<>();
    // The URL only names the resource; the content comes from the byte stream, and roots::add
    // receives each root config as it is built.
    parser.load(new URL("file:/t.xml"), new ByteArrayInputStream(argXml.getBytes("UTF-8")), roots::add);
    return roots;
  }

  @Test
  public void testUnmappedElementsPassTheirChildrenOn() throws Exception {
    // Top and Skip are not in the type map, so they make no configs of their own; the two Group
    // elements become the roots, and a ends up as a child of the first Group.
    List<IConfig<?>> roots = parse("<Top><Group dtv:category=\"C\"><Skip><a dtv:type=\"String\">1</a></Skip>"
        + "</Group><Group><b dtv:type=\"String\">2</b></Group></Top>");

    assertEquals(2, roots.size());
    assertEquals(Collections.singletonMap("a", "1"), roots.get(0).getSimpleValue());
    // The explicit dtv:category gives category C; the second Group has none, so its category is
    // expected to be the element name.
    assertEquals("C", roots.get(0).getDescriptor().getCategory());
    assertEquals("Group", roots.get(1).getDescriptor().getCategory());
  }
}

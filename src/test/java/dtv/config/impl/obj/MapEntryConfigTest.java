/*
 * Adds two Key children, one Value child and one child with another name to a MapEntryConfig, and
 * expects the entry to report the later key b with value v while holding only two children, since
 * the other name is refused.
 */
package dtv.config.impl.obj;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** An entry holds one Key and one Value child; other children are refused. */
public class MapEntryConfigTest {

  private static StringConfig named(String argName, String argValue) {
    StringConfig config = new StringConfig(argValue);
    config.getDescriptor().setName(argName);
    return config;
  }

  @Test
  public void testKeepsOneKeyAndOneValue() {
    MapEntryConfig<String, String> entry = new MapEntryConfig<>();
    entry.addChild(named("Key", "a"));
    // This second Key replaces the first, so the entry's key becomes b instead of a.
    entry.addChild(named("Key", "b"));
    entry.addChild(named("Value", "v"));
    entry.addChild(named("Other", "x"));

    Map.Entry<String, String> value = entry.getSimpleValue();
    assertEquals("b", value.getKey());
    assertEquals("v", value.getValue());
    assertEquals(2, entry.getChildren().getConfigs().size());
  }
}

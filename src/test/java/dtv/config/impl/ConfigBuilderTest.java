/*
 * Loads config spaces the way a caller would: each test writes XML or properties files into
 * folders of a JUnit temporary folder, points a ConfigBuilder's locator at them and checks the
 * roots and values that come back. setTypes runs once before any test and installs a type map as
 * XmlParser's default config factory, so element names and dtv:type values such as Settings or
 * Integer pick their config class. The load helpers put the temporary root on the thread's context
 * class loader only while loadSpace runs, then restore the previous loader. Location strings such
 * as "one-:two-" name several locations separated by colons.
 */
package dtv.config.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dtv.config.ConfigContext;
import dtv.config.ConfigUtils;
import dtv.config.IConfig;
import dtv.config.IConfigSpace;
import dtv.config.impl.factory.TypeMapConfigFactory;
import dtv.config.impl.obj.*;
import dtv.config.impl.parser.XmlJDomParser;
import dtv.config.impl.parser.XmlParser;
import dtv.util.EndsWithNameFilter;
import dtv.util.IInitializable;
import dtv.util.config.EncryptedXmlParser;
import dtv.util.crypto.ConfigCrypter;
import dtv.util.crypto.SecretKeyCipherManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads config spaces through ConfigBuilder as a caller would and reads values from them. */
public class ConfigBuilderTest {

  /** Built by the Initializable config; keeps the parameters it was given. */
  public static class Greeter implements IInitializable<String, String> {
    /**
     * Holds the very map passed to initialize, so a test can compare it with the parameters
     * written for the greeter in the config.
     */
    Map<String, String> params_;

    @Override
    public void initialize(Map<String, String> argParameters) {
      params_ = argParameters;
    }
  }

  /**
   * A new folder for each test, removed after it; all relative locations and the class-path
   * lookups in load resolve against its root.
   */
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @BeforeClass
  public static void setTypes() {
    Map<Object, Object> types = new HashMap<>();
    // Read two at a time as element name and config class; "name", "h", "Key" and "Value" map to
    // StringConfig, so those untyped child elements become strings.
    Object[] pairs = {"Settings", SimpleMapConfig.class, "String", StringConfig.class, "name", StringConfig.class,
        "h", StringConfig.class, "Key", StringConfig.class, "Value", StringConfig.class,
        "Integer", IntegerConfig.class, "Boolean", BooleanConfig.class, "BigDecimal", BigDecimalConfig.class,
        "Date", DateConfig.class, "Enum", EnumConfig.class, "Class", ClassConfig.class, "Url", UrlConfig.class,
        "File", FileConfig.class, "List", ListConfig.class, "Map", MapConfig.class, "MapEntry", MapEntryConfig.class,
        "Initializable", InitializableConfig.class, "Object", ObjectConfig.class};
    for (int i = 0; i < pairs.length; i += 2) {
      types.put(pairs[i], pairs[i + 1]);
    }
    // Static setting made in @BeforeClass, so it is in place before any test builds a
    // ConfigBuilder and holds for every test in this class.
    XmlParser.setDefaultConfigFactory(new TypeMapConfigFactory(types));
  }

  /**
   * Creates a folder under the temporary root and writes each name/text pair into it, so dir("d",
   * "a.xml", "<x/>") makes d/a.xml.
   */
  private void dir(String argName, String... argNamesAndTexts) throws IOException {
    File dir = tmp_.newFolder(argName);
    for (int i = 0; i < argNamesAndTexts.length; i += 2) {
      // try-with-resources closes the writer before the next file, so the content is flushed
      // before any load reads it.
      try (Writer w = new FileWriter(new File(dir, argNamesAndTexts[i]))) {
        w.write(argNamesAndTexts[i + 1]);
      }
    }
  }

  /**
   * Loads the space with the temporary folder on the class path, where path locations are looked up; null
   * locations keep those the builder's locator has.
   */
  private IConfigSpace load(String argLocations) throws IOException {
    return load(new ConfigBuilder(), argLocations);
  }

  /**
   * Swaps the context class loader so class-path lookups can also find what the test wrote under
   * the temporary root, besides what the previous loader finds.
   */
  private IConfigSpace load(ConfigBuilder builder, String argLocations) throws IOException {
    Thread t = Thread.currentThread();
    ClassLoader old = t.getContextClassLoader();
    // The previous loader is the parent, so it is still asked first for every class and resource.
    t.setContextClassLoader(new URLClassLoader(new URL[] {tmp_.getRoot().toURI().toURL()}, old));
    try {
      // Null keeps whatever the caller already set on the locator, as
      // testRemovedLocationIsNotSearched needs after setting and removing locations itself.
      if (argLocations != null) {
        builder.getLocator().setConfigLocations(argLocations);
      }
      return builder.loadSpace(null);
    }
    finally {
      // Restored in finally so a failing load does not leave the extra loader on the thread for
      // later tests.
      t.setContextClassLoader(old);
    }
  }

  /**
   * settings("dtv:id=\"x\"", "<h>y</h>") gives <Settings dtv:id="x"><h>y</h></Settings>; most
   * calls use the dtv prefix without declaring it.
   */
  private static String settings(String argAttrs, String argBody) {
    return "<Settings " + argAttrs + ">" + argBody + "</Settings>";
  }

  @Test
  public void testLoadsTypedValuesFromClassPathAndDirectory() throws Exception {
    // Only the root "other" is written here; "main" and its typed children come from the
    // dtv/config/settings location found on the class path.
    dir("d", "other.xml", settings("dtv:id=\"other\"", "<name>two</name>"));
    IConfigSpace space = load("dtv/config/settings:d-");
    IConfig<?> root = space.getRootConfig("Settings", "main");

    assertEquals("demo", ConfigUtils.getChildValue(root, "name"));
    assertEquals(5, ConfigUtils.getChildValue(root, "count"));
    assertEquals(Boolean.TRUE, ConfigUtils.getChildValue(root, "debug"));
    // compareTo rather than equals, so 2.5 and 2.50 count as the same value whatever scale is
    // read.
    assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) ConfigUtils.getChildValue(root, "rate")));
    // Formatted in the default time zone, so the stored date must fall on that day locally.
    assertEquals("2024-03-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(ConfigUtils.getChildValue(root, "since")));
    assertEquals(TimeUnit.SECONDS, ConfigUtils.getChildValue(root, "unit"));
    assertEquals(java.util.ArrayList.class, ConfigUtils.getChildValue(root, "type"));
    assertEquals(getClass().getResource("/dtv/config/settings.xml"), ConfigUtils.getChildValue(root, "home"));
    assertEquals(new File(System.getProperty("java.io.tmpdir"), "x"), ConfigUtils.getChildValue(root, "dir"));
    assertEquals(Arrays.asList("a", "b"), ConfigUtils.getChildValue(root, "hosts"));
    assertEquals(Collections.singletonMap("k1", 1), ConfigUtils.getChildValue(root, "pairs"));
    assertEquals(Collections.singletonMap("who", "world"),
        ((Greeter) ConfigUtils.getChildValue(root, "greeter")).params_);
    // A context of root id then child name reaches the same Integer child as getChildValue does.
    assertEquals(5, space.getConfig("Settings", new ConfigContext("main", "count")).getSimpleValue());
    assertEquals("two", ConfigUtils.getChildValue(space.getRootConfig("Settings", "other"), "name"));
  }

  @Test
  public void testLaterRootOverridesAndMergesAndExtendsInherits() throws Exception {
    // With one listed before two, root "main" merges both files: name a stays from a.xml, count 2
    // from b.xml replaces 1, and h is added.
    dir("one", "a.xml", settings("dtv:id=\"main\"", "<name>a</name><count dtv:type=\"Integer\">1</count>"));
    dir("two", "b.xml", settings("dtv:id=\"main\"", "<count dtv:type=\"Integer\">2</count><h>x</h>"),
        "c.xml", settings("dtv:id=\"kid\" dtv:extends=\"main\"", "<name>k</name>"));
    IConfigSpace space = load("one-:two-");

    Map<String, Object> expected = new HashMap<>();
    expected.put("name", "a");
    expected.put("count", 2);
    expected.put("h", "x");
    assertEquals(expected, space.getRootConfig("Settings", "main").getSimpleValue());
    // kid extends main, so it carries main's merged values with its own name k in place of a.
    expected.put("name", "k");
    assertEquals(expected, space.getRootConfig("Settings", "kid").getSimpleValue());
  }

  @Test
  public void testPropertiesFileLoadsAsMap() throws Exception {
    // The expected result is a root whose category and id are both the file's base name, app,
    // holding the properties as a string map.
    dir("p", "app.properties", "db.url=jdbc:x\ndb.user=sa\n");
    IConfigSpace space = load("p-");

    Map<String, String> expected = new HashMap<>();
    expected.put("db.url", "jdbc:x");
    expected.put("db.user", "sa");
    assertEquals(expected, space.getRootConfig("app", "app").getSimpleValue());
  }

  @Test
  public void testMalformedFileIsSkippedAndOthersLoad() throws Exception {
    // The name element is never closed, so this file cannot be parsed; loading is expected to go
    // on and still read good.xml.
    dir("bad", "bad.xml", "<Settings dtv:id=\"bad\"><name>x</Settings>");
    dir("good", "good.xml", settings("dtv:id=\"good\"", "<name>g</name>"));
    IConfigSpace space = load("bad-:good-");

    assertNull(space.getRootConfig("Settings", "bad"));
    assertNotNull(space.getRootConfig("Settings", "good"));
  }

  @Test
  public void testRegisteredEncryptedXmlParserReadsCfgFile() throws Exception {
    // Name/value pairs applied as system properties; the key-store directory is a new temporary
    // folder.
    String[] props = {"dtv.CustomerId", "ACME", SecretKeyCipherManager.class.getName() + ".keyStoreDirectory",
        tmp_.newFolder("keys").getPath()};
    // Snapshot of all system properties, put back in finally so these settings do not reach other
    // tests.
    Properties saved = (Properties) System.getProperties().clone();
    try {
      for (int i = 0; i < props.length; i += 2) {
        System.setProperty(props[i], props[i + 1]);
      }
      dir("e", "secret.xml", settings("dtv:id=\"secret\"", "<name>s3cret</name>"));
      ConfigCrypter.getInstance().encrypt(new File(tmp_.getRoot(), "e/secret.xml"), false, false);
      ConfigBuilder builder = new ConfigBuilder();
      builder.getParserFactory().getConfigParsers().add(new EncryptedXmlParser());
      // With only .cfg names accepted, secret.xml itself is not read, so the asserted value has to
      // come through EncryptedXmlParser from what encrypt wrote.
      builder.getLocator().setPathFilter(new EndsWithNameFilter(".cfg"));
      IConfigSpace space = load(builder, "e-");

      assertEquals("s3cret", ConfigUtils.getChildValue(space.getRootConfig("Settings", "secret"), "name"));
    }
    finally {
      System.setProperties(saved);
    }
  }

  @Test
  public void testReloadOnTheSameBuilderReplacesTheRoots() throws Exception {
    dir("rl", "app.properties", "k=v1", "r.xml", settings("dtv:id=\"r\"", "<h>x</h>"));
    ConfigBuilder builder = new ConfigBuilder();
    load(builder, "rl-");
    // Both files are rewritten between two loads on the same builder.
    Files.write(new File(tmp_.getRoot(), "rl/app.properties").toPath(), "k=v2".getBytes());
    Files.write(new File(tmp_.getRoot(), "rl/r.xml").toPath(), settings("dtv:id=\"r\"", "<name>n</name>").getBytes());
    IConfigSpace space = load(builder, "rl-");

    // One app root after the second load shows the reload replaced the first roots rather than
    // adding to them; r likewise lost its old h.
    assertEquals(1, space.getRootConfigs("app").size());
    assertEquals(Collections.singletonMap("k", "v2"), space.getRootConfig("app", "app").getSimpleValue());
    assertEquals(Collections.singletonMap("name", "n"), space.getRootConfig("Settings", "r").getSimpleValue());
  }

  @Test
  public void testContextThreeLevelsDeepIsFound() throws Exception {
    // server is itself a Settings group, so the context main/server/host walks two levels below
    // the root.
    dir("deep", "d.xml", settings("dtv:id=\"main\"",
        "<server dtv:type=\"Settings\"><host dtv:type=\"String\">h1</host></server>"));
    IConfigSpace space = load("deep-");
    ConfigContext ctx = new ConfigContext("main", "server", "host");

    assertEquals("h1", space.getConfig("Settings", ctx).getSimpleValue());
    assertEquals(1, space.getConfigs("Settings", ctx).size());
    // The same context is also resolved from the root's own child storage, giving the same value.
    assertEquals("h1", space.getRootConfig("Settings", "main").getChildren().getConfig(ctx).getSimpleValue());
  }

  @Test
  public void testDuplicateIdInOneRootKeepsTheLastChild() throws Exception {
    // Two children share the id x; the test expects only one kept, holding the later value 2.
    dir("dup", "d.xml", settings("dtv:id=\"dup\"",
        "<v dtv:id=\"x\" dtv:type=\"Integer\">1</v><v dtv:id=\"x\" dtv:type=\"Integer\">2</v>"));
    IConfig<?> root = load("dup-").getRootConfig("Settings", "dup");

    assertEquals(1, root.getChildren().getConfigs().size());
    assertEquals(2, ConfigUtils.getChildValue(root, "x"));
  }

  /** Also: the namespace declaration is no value, and a typed default guards against a wrong type. */
  @Test
  public void testJDomParserReadsTheSameSpaceAsSax() throws Exception {
    // The xmlns:dtv declaration must not show up as a value, and Skip has no mapped class, so its
    // child h is expected to surface directly under the root.
    dir("ns", "ns.xml", settings("xmlns:dtv=\"urn:any\" dtv:id=\"main\"",
        "<name>demo</name><port dtv:type=\"Integer\">8080</port><Skip><h>x</h></Skip>"));
    ConfigBuilder jdom = new ConfigBuilder();
    // The same folder is loaded once with the default builder and once with XmlJDomParser added,
    // and both results must match.
    jdom.getParserFactory().getConfigParsers().add(new XmlJDomParser());
    Map<String, Object> expected = new HashMap<>();
    expected.put("name", "demo");
    expected.put("port", 8080);
    expected.put("h", "x");

    for (IConfigSpace space : new IConfigSpace[] {load("ns-"), load(jdom, "ns-")}) {
      assertEquals(1, space.getRootConfigs().size());
      IConfig<?> root = space.getRootConfig("Settings", "main");
      assertEquals(expected, root.getSimpleValue());
      // port holds an Integer, so asking for a String returns the supplied default instead.
      assertEquals("dflt", ConfigUtils.getChildValue(root, "port", String.class, "dflt"));
    }
  }

  @Test
  public void testRemovedLocationIsNotSearched() throws Exception {
    dir("one", "a.xml", settings("dtv:id=\"a\"", ""));
    dir("two", "b.xml", settings("dtv:id=\"b\"", ""));
    ConfigBuilder builder = new ConfigBuilder();
    // Both folders are set, then one removed, before load is called with null so the locator keeps
    // exactly this list.
    builder.getLocator().setConfigLocations("one-:two-");
    builder.getLocator().removeConfigLocations("one-");
    IConfigSpace space = load(builder, null);

    assertNull(space.getRootConfig("Settings", "a"));
    assertNotNull(space.getRootConfig("Settings", "b"));
  }

  @Test
  public void testExtendingRootFindsInheritedGroupByContext() throws Exception {
    dir("ext", "a.xml", settings("dtv:id=\"main\"", "<server dtv:type=\"Settings\"><h>h1</h></server>"),
        "k.xml", settings("dtv:id=\"kid\" dtv:extends=\"main\"", "<name>k</name>"));
    IConfigSpace space = load("ext-");

    // kid has no server of its own; the context through kid is expected to reach the group
    // inherited from main.
    assertEquals("h1", space.getConfig("Settings", new ConfigContext("kid", "server", "h")).getSimpleValue());
  }

  /** Also: a ring of three where one also extends a plain root. */
  @Test
  public void testExtendsCyclesLoad() throws Exception {
    // In cyc, a and b extend each other and x extends a; in ring, c extends r and d while d, e and
    // c form a loop of three.
    dir("cyc", "x.xml", settings("dtv:id=\"x\" dtv:extends=\"a\"", "<name>x</name>"),
        "a.xml", settings("dtv:id=\"a\" dtv:extends=\"b\"", "<h>a</h>"),
        "b.xml", settings("dtv:id=\"b\" dtv:extends=\"a\"", "<h>b</h>"));
    dir("ring", "r.xml", settings("dtv:id=\"r\"", "<h>r</h>"),
        "c.xml", settings("dtv:id=\"c\" dtv:extends=\"r,d\"", "<name>c</name>"),
        "d.xml", settings("dtv:id=\"d\" dtv:extends=\"e\"", ""),
        "e.xml", settings("dtv:id=\"e\" dtv:extends=\"c\"", ""));
    IConfigSpace space = load("cyc-");

    // Every root in the loop still loads, and x keeps its own name.
    assertEquals(3, space.getRootConfigs("Settings").size());
    assertEquals("x", ConfigUtils.getChildValue(space.getRootConfig("Settings", "x"), "name"));
    assertEquals(4, load("ring-").getRootConfigs("Settings").size());
  }

  /** Also: removeChildren drops every child. */
  @Test
  public void testStorageIsEmptyOnlyWithoutChildren() throws Exception {
    SimpleMapConfig parent = new SimpleMapConfig();
    // A separate storage over the same parent; both start empty and both must report non-empty
    // once children are added.
    FastAlterConfigStorage alter = new FastAlterConfigStorage(parent);
    assertTrue(parent.getChildren().isEmpty());
    assertTrue(alter.isEmpty());
    for (String name : new String[] {"a", "b"}) {
      StringConfig child = new StringConfig(name);
      child.getDescriptor().setName(name);
      parent.addChild(child);
      alter.addConfig(child);
    }
    assertFalse(parent.getChildren().isEmpty());
    assertFalse(alter.isEmpty());
    // Expected to clear all children at once, leaving the parent's storage empty again.
    parent.removeChildren();
    assertTrue(parent.getChildren().isEmpty());
  }

  @Test
  public void testConflictResolverKeepsConfigsWithoutCategory() {
    // Only a name is set, no category, and resolveConflicts must still leave this config in the
    // list.
    StringConfig plain = new StringConfig("v");
    plain.getDescriptor().setName("plain");
    List<IConfig<?>> roots = new ArrayList<>(Arrays.asList(plain));
    new ConfigConflictResolver().resolveConflicts(roots);

    assertEquals(Arrays.asList(plain), roots);
  }

  @Test
  public void testTypedValuesReadBackWhatTheyWereBuiltFrom() throws Exception {
    File png = tmp_.newFile("i.png");
    // A blank 3 by 2 image written as PNG; the icon read back must report width 3.
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
    assertEquals(3, new IconConfig(new ImageIcon(png.getPath())).getSimpleValue().getIconWidth());
    assertArrayEquals(new int[0], new IntegerArrayConfig(new int[0]).getSimpleValue());
    Locale locale = Locale.getDefault();
    // Germany's default locale writes decimals with a comma, so this checks that 2.5 still comes
    // back unchanged; the old locale is restored in finally.
    Locale.setDefault(Locale.GERMANY);
    try {
      assertEquals(new BigDecimal("2.5"), new BigDecimalConfig(new BigDecimal("2.5")).getSimpleValue());
    }
    finally {
      Locale.setDefault(locale);
    }
  }
}

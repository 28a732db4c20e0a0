package dtv.util.config;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemPropertiesLoaderTest {
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private final ClassLoader loader_ = Thread.currentThread().getContextClassLoader();

  @After
  public void tearDown() {
    Thread.currentThread().setContextClassLoader(loader_);
    System.clearProperty("i5.a");
    System.clearProperty("i5.b");
  }

  @Test
  public void testLoadKeepsValuesGivenWithD() throws Exception {
    File dir = tmp_.getRoot();
    Files.write(new File(dir, "system.properties").toPath(), "i5.a=from file\ni5.b=from file\n".getBytes());
    System.setProperty("i5.b", "given");
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader_));
    new SystemPropertiesLoader().loadSystemProperties();
    assertEquals("from file", System.getProperty("i5.a"));
    assertEquals("given", System.getProperty("i5.b"));
  }
}

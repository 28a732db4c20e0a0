package dtv.util.config.reload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A reloader watches the class-path files of its config name and reloads when one changes. */
public class NamedXmlConfigReloaderTest {

  static class Reloader extends NamedXmlConfigReloader {
    int reloads_;

    @Override
    protected String getConfigName() {
      return "watched";
    }

    @Override
    protected void reloadConfig() {
      reloads_++;
    }
  }

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Test
  public void testReloadsWhenTheFileChanges() throws Exception {
    System.setProperty(ConfigReloader.class.getName() + ".enabled", "true");
    File file = tmp_.newFile("watched.xml");
    Thread t = Thread.currentThread();
    ClassLoader old = t.getContextClassLoader();
    t.setContextClassLoader(new URLClassLoader(new URL[] {tmp_.getRoot().toURI().toURL()}, old));
    Reloader reloader;
    try {
      reloader = new Reloader();
    }
    finally {
      t.setContextClassLoader(old);
    }

    assertFalse(reloader.reloadIfNeeded());
    Files.write(file.toPath(), "<Settings/>".getBytes());
    file.setLastModified(file.lastModified() + 2000);
    assertTrue(reloader.reloadIfNeeded());
    assertFalse(reloader.reloadIfNeeded());
    assertEquals(1, reloader.reloads_);
  }
}

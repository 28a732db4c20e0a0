/*
 * Checks a reloader that watches the class path files named after its config name and reloads when
 * one changes. A subclass counts reloads and can hold its first reload open, so a second call can
 * be tried while one runs. Each reloader is built with the temporary folder on the class path and
 * reloading switched on by a system property.
 */
package dtv.util.config.reload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A reloader watches the class-path files of its config name and reloads when one changes. */
public class NamedXmlConfigReloaderTest {

  /**
   * The first reload, when block_ is set, signals started_ and waits up to ten seconds for
   * release_.
   */
  static class Reloader extends NamedXmlConfigReloader {
    int reloads_;
    boolean block_;
    final CountDownLatch started_ = new CountDownLatch(1);
    final CountDownLatch release_ = new CountDownLatch(1);

    @Override
    protected String getConfigName() {
      return "watched";
    }

    @Override
    protected void reloadConfig() {
      if (++reloads_ == 1 && block_) {
        started_.countDown();
        try {
          release_.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException ex) {
          // The interrupt flag is restored so the thread's state is not lost.
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /** Watches the file watched.xml in the temporary folder, which it creates. */
  private Reloader newReloader() throws Exception {
    // Reloading is enabled before construction.
    System.setProperty(ConfigReloader.class.getName() + ".enabled", "true");
    // The file has to exist so the reloader finds it on the class path.
    tmp_.newFile("watched.xml");
    Thread t = Thread.currentThread();
    ClassLoader old = t.getContextClassLoader();
    // The extra class path is in effect only while the reloader is built, and the finally block
    // puts the old loader back.
    t.setContextClassLoader(new URLClassLoader(new URL[] {tmp_.getRoot().toURI().toURL()}, old));
    try {
      return new Reloader();
    }
    finally {
      t.setContextClassLoader(old);
    }
  }

  private void change(File argFile) throws Exception {
    Files.write(argFile.toPath(), "<Settings/>".getBytes());
    // The modified time is moved two seconds ahead, so the change is seen even where the file
    // system records times coarsely.
    argFile.setLastModified(argFile.lastModified() + 2000);
  }

  @Test
  public void testReloadsWhenTheFileChanges() throws Exception {
    Reloader reloader = newReloader();
    File file = new File(tmp_.getRoot(), "watched.xml");

    // Nothing has changed yet, so no reload happens.
    assertFalse(reloader.reloadIfNeeded());
    change(file);
    assertTrue(reloader.reloadIfNeeded());
    // The change has been taken in, so a second check finds nothing new.
    assertFalse(reloader.reloadIfNeeded());
    assertEquals(1, reloader.reloads_);
  }

  @Test
  public void testNoSecondReloadStartsWhileOneRuns() throws Exception {
    Reloader reloader = newReloader();
    reloader.block_ = true;
    change(new File(tmp_.getRoot(), "watched.xml"));
    Thread first = new Thread(reloader::reloadIfNeeded);
    first.start();
    // Waits until the first reload is inside reloadConfig.
    reloader.started_.await(10, TimeUnit.SECONDS);

    // Calls made while a reload runs return false and do not reload.
    assertFalse(reloader.reloadIfNeeded());
    assertFalse(reloader.reloadIfNeeded());
    reloader.release_.countDown();
    first.join();
    // Once the first reload finishes there has still been only one reload.
    assertEquals(1, reloader.reloads_);
  }
}

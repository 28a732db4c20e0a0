package dtv.util.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the application's system properties file, every resource named
 * <code>system.properties</code> on the class path (of the thread's context class loader), into
 * the system properties. A value already set (for instance with <code>-D</code>) is kept, and so
 * is the one from the earlier resource on the class path. No such resource is no error.
 */
public class SystemPropertiesLoader {
  /** The name of the class-path resource that is read. */
  private static final String RESOURCE_NAME = "system.properties";

  /**
   * Copies the properties of every <code>system.properties</code> resource on the class path into
   * the system properties, leaving the values that are already set.
   *
   * @throws IOException if a resource cannot be read
   */
  public void loadSystemProperties() throws IOException {
    // Every copy on the class path is listed in loader order. The first copy to set a name wins,
    // because later copies find it already set.
    Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(RESOURCE_NAME);
    while (urls.hasMoreElements()) {
      URL url = urls.nextElement();
      Properties props = new Properties();
      // The stream is closed even when loading fails. The failure stops the remaining resources,
      // and properties set from earlier ones stay.
      try (InputStream in = url.openStream()) {
        props.load(in);
      }
      for (Map.Entry<Object, Object> e : props.entrySet()) {
        // Any existing value, even an empty one, counts as set and is kept.
        if (System.getProperty((String) e.getKey()) == null) {
          System.setProperty((String) e.getKey(), (String) e.getValue());
        }
      }
    }
  }
}

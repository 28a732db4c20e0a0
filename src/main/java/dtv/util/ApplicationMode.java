package dtv.util;

/**
 * A class for helper methods that discern the mode in which the application is
 * running. Currently, only {@link #isDevelopment()} is available.
 */
public class ApplicationMode {

  /**
   * @return <code>true</code> if running in a development environment;
   * <code>false</code> otherwise.
   */
  public static boolean isDevelopment() {
    // A missing wrapper.key system property is taken to mean development; any value, even empty,
    // means not development.
    return System.getProperty("wrapper.key") == null;
  }

}

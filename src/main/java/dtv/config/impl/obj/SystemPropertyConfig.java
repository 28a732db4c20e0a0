/*
 * Returns the system property named by its string value, or null if unset.
 */
package dtv.config.impl.obj;

public class SystemPropertyConfig extends StringConfig {

  private static final long serialVersionUID = -8455639914757872140L;

  @Override
  public String getSimpleValue() {
    return System.getProperty(getDescriptor().getValue());
  }
}

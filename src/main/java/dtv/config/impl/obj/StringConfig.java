package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

/**
 * Implementation of a {@code IConfig} that is backed by a simple {@code String} value.
 */
public class StringConfig extends AbstractChildlessConfig<String> {

  private static final long serialVersionUID = -8317558070228560959L;

  /** {@inheritDoc} */
  public StringConfig() {
    super();
  }

  /** {@inheritDoc} */
  public StringConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  /** {@inheritDoc} */
  public StringConfig(String argValue) {
    super(argValue);
  }

  @Override
  public String getSimpleValue() {
    // Returns the descriptor text unchanged, which may be null.
    return getDescriptor().getValue();
  }
}

package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

/**
 * Implementation of a {@code IConfig} that is backed by a simple {@code Long} value.
 */
public class LongConfig extends AbstractChildlessConfig<Long> {

  private static final long serialVersionUID = -8317558070228560959L;

  /** {@inheritDoc} */
  public LongConfig() {
    super();
  }

  /** {@inheritDoc} */
  public LongConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  /** {@inheritDoc} */
  public LongConfig(long argValue) {
    // The value is stored as its decimal text and parsed again on every read.
    super(new ConfigDescriptor(String.valueOf(argValue)));
  }

  /** {@inheritDoc} */
  public LongConfig(Long argValue) {
    // String.valueOf on a null Long stores the text "null", which later fails to parse.
    super(new ConfigDescriptor(String.valueOf(argValue)));
  }

  /** {@inheritDoc} */
  public LongConfig(String argValue) {
    super(argValue);
  }

  @Override
  public Long getSimpleValue() {
    // Throws NumberFormatException when the descriptor value is not a decimal long, for example
    // "12a".
    return Long.valueOf(getDescriptor().getValue());
  }
}

package dtv.config.impl;

import dtv.config.ConfigDescriptor;

/**
 * AbstractChildlessConfig is a base <code>IConfig</code> implementation for
 * configurations that do not support child configs.
 * 
 * 
 * @param <V>
 */
public abstract class AbstractChildlessConfig<V> extends AbstractConfig<V> {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs this with the given <code>argDescriptor</code> as its config
   * descriptor.
   *
   * @param argDescriptor
   */
  public AbstractChildlessConfig(ConfigDescriptor argDescriptor) {
    // Passing false makes the child storage the shared empty storage, so children added to
    // subclasses of this class are not stored.
    super(argDescriptor, false);
  }

  /**
   * Constructs this with its value assigned to <code>argValue</code>
   * 
   * @param argValue
   */
  public AbstractChildlessConfig(String argValue) {
    super(argValue, false);
  }

  /**
   * Constructs this with a default descriptor
   */
  public AbstractChildlessConfig() {
    super(false);
  }

}

package dtv.config.impl;

import dtv.config.ConfigDefinition;
import dtv.config.ConfigDescriptor;
import dtv.config.IMutableConfigStorage;

import java.util.Collection;

/**
 * AbstractParentConfig is a base <code>IConfig</code> implementation for
 * configurations that support children configs.
 * 
 * 
 * @param <V>
 */
public abstract class AbstractParentConfig<V> extends AbstractConfig<V> {

  private static final long serialVersionUID = 1L;

  /**
   * Constructs this with <code>argDescriptor</code> as its config descriptor
   * 
   * @param argDescriptor
   */
  public AbstractParentConfig(ConfigDescriptor argDescriptor) {
    // Passing true gives this config its own storage, built by createChildStorage below.
    super(argDescriptor, true);
  }

  /**
   * Constructs this with <code>argValue</code> as its string value
   * 
   * @param argValue
   */
  public AbstractParentConfig(String argValue) {
    super(argValue, true);
  }

  /**
   * Constructs this with a default descriptor
   */
  public AbstractParentConfig() {
    super(true);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This implementation always returns <code>null</code>.
   */
  public V getSimpleValue() {
    // Parent configs carry their value in children, not in a simple value.
    return null;
  }

  /**
   * {@inheritDoc}
   * 
   * @see dtv.config.impl.AbstractConfig#createChildStorage()
   */
  @Override
  protected IMutableConfigStorage createChildStorage() {
    IMutableConfigStorage children = super.createChildStorage();
    // Definitions are read while the superclass constructor runs, so getChildDefinitions must not
    // depend on fields of the subclass, which are not yet set.
    children.setDefinitions(getChildDefinitions());
    return children;
  }

  /**
   * @return the definitions of the child configs this config accepts
   */
  protected abstract Collection<ConfigDefinition> getChildDefinitions();

}

package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;
import dtv.util.ObjectUtils;

import org.apache.log4j.Logger;

/**
 * Implementation of a {@code IConfig} whose value is a new instance of the class named by its
 * {@code String} value.
 */
public class ObjectConfig<T> extends AbstractChildlessConfig<T> {

  private static final long serialVersionUID = -887874894876846147L;

  private static final Logger logger_ = Logger.getLogger(ObjectConfig.class);

  /** {@inheritDoc} */
  public ObjectConfig() {
    super();
  }

  /** {@inheritDoc} */
  public ObjectConfig(Class<T> argValue) {
    super(new ConfigDescriptor(argValue.getName()));
  }

  /** {@inheritDoc} */
  public ObjectConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  /** {@inheritDoc} */
  public ObjectConfig(String argValue) {
    super(argValue);
  }

  /**
   * A new instance is created on every call through the class's no-argument constructor.
   */
  @Override
  public T getSimpleValue() {
    try {
      Class<T> clazz = ObjectUtils.getClass(getDescriptor().getValue());
      return clazz.newInstance();
    } catch (Exception ex) {
      logger_.error("Error instantiating object from config [" + this + "]!", ex);
      return null;
    }
  }
}

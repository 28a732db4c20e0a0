package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;
import dtv.config.IConfigStorage;
import dtv.config.IMutableConfigStorage;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * AbstractConfig is a base <code>IConfig</code> implementation
 * <p>
 * 
 * @param <V>
 */
public abstract class AbstractConfig<V> implements IConfig<V> {

  private static final Logger            logger  = Logger.getLogger(IConfig.class);

  private static final boolean           isDebugEnabled  = logger.isDebugEnabled();

  private static final long              serialVersionUID  = 1L;

  private IConfig< ? >                   parent_;
  private IMutableConfigStorage          childStorage_;
  private ConfigDescriptor               descriptor_;

  /**
   * Constructs this with assigned <code>argDescriptor</code> as its config
   * descriptor.
   * 
   * @param argDescriptor
   * @param argHasChildren
   */
  public AbstractConfig(ConfigDescriptor argDescriptor, boolean argHasChildren) {
    super();
    // A null descriptor is replaced with a default one, so getDescriptor never returns null.
    descriptor_ = (argDescriptor == null ? new ConfigDescriptor() : argDescriptor);
    parent_ = null;
    // Childless configs share one empty storage instance instead of allocating their own.
    childStorage_ = (argHasChildren ? createChildStorage() : EmptyConfigStorage.getInstance());
  }

  /**
   * Constructs this with its value assigned to <code>value</code>
   * 
   * @param value
   * @param argHasChildren
   */
  public AbstractConfig(String value, boolean argHasChildren) {
    this(new ConfigDescriptor(value), argHasChildren);
  }

  /**
   * Constructs this with a default descriptor
   */
  public AbstractConfig(boolean argHasChildren) {
    this(new ConfigDescriptor(), argHasChildren);
  }

  /**
   * {@inheritDoc}
   * <p>
   * this method handles adding a child to this instance's config storage
   */
  public void addChild(IConfig< ? > argChild) {
    if (argChild != null) {
      if (isDebugEnabled) {
        logger.debug("Adding " + argChild + " as a child to " + this);
      }

      // The parent is set before storing, so storage that checks the child's context sees its
      // final position.
      argChild.setParent(this);
      childStorage_.addConfig(argChild);
    }
  }

  /**
   * Creates a copy of this config with a cloned descriptor and clones of all
   * child configs.
   * <p>
   * {@inheritDoc}
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // super.clone() copies field references, so without the steps below the copy would share child
    // storage and descriptor with this config.
    AbstractConfig< ? > copy = (AbstractConfig< ? >) super.clone();
    // Replace the child storage with a new, independent instance and
    // populate it with clones; the copy builds it, so the storage is bound to the copy.
    copy.childStorage_ = copy.createChildStorage();
    for (IConfig< ? > child : childStorage_.getConfigs()) {
      // addChild sets the cloned child's parent to the copy, so the clone's children never point
      // back at this config.
      copy.addChild((IConfig< ? >) child.clone());
    }
    // The copy keeps parent_ unchanged, so its context still includes the original parent until
    // setParent is called.
    copy.descriptor_ = new ConfigDescriptor(descriptor_);

    return copy;
  }

  /**
   * {@inheritDoc}
   */
  public IConfigStorage getChildren() {
    return childStorage_;
  }

  /**
   * {@inheritDoc}
   */
  public ConfigContext getContext() {
    ConfigContext context = new ConfigContext();
    context.append(getDescriptor().getEffectiveId());

    if (getParent() != null) {
      // Contexts are built leaf-first, and each ancestor is prepended, so a child at depth three
      // yields parent ids then its own id.
      context.prepend(getParent().getContext());
    }

    return context;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Instances will never return <code>null</code>
   */
  public ConfigDescriptor getDescriptor() {
    return descriptor_;
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return descriptor_.getName();
  }

  /**
   * {@inheritDoc}
   */
  public IConfig< ? > getParent() {
    return parent_;
  }

  /**
   * {@inheritDoc}
   * <p>
   * this method handles removing a child from this instance's config storage
   */
  public void removeChild(IConfig< ? > argChild) {
    if (argChild != null) {
      if (isDebugEnabled) {
        logger.debug("Removing " + argChild + " as a child from " + this);
      }
      childStorage_.removeConfig(argChild);
      // The parent is cleared only after removal, so storage can still resolve the child's context
      // while removing it.
      argChild.setParent(null);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removeChildren() {
    // A copy of the child list is iterated, since getConfigs may return the live list.
    for (IConfig< ? > child : new ArrayList<IConfig< ? >>(getChildren().getConfigs())) {
      removeChild(child);
    }
  }

  public void setDescriptor(ConfigDescriptor argDescriptor) {
    // Null falls back to a default descriptor, keeping the never-null rule of getDescriptor; the
    // debug log shows the argument, which may be null.
    descriptor_ = (argDescriptor != null ? argDescriptor : new ConfigDescriptor());

    if (isDebugEnabled) {
      logger.debug(argDescriptor + " has been assigned as a descriptor to " + this);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setParent(IConfig< ? > argParent) {
    parent_ = argParent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return getContext() + "::" + descriptor_.toString();
  }

  /**
   * Creates storage for children configs of this config. This method may be
   * overridden by subclasses to supply alternative storage implementations.
   * 
   * @return a new instance of <code>IMutableConfigStorage</code>, never
   *         <code>null</code>
   */
  protected IMutableConfigStorage createChildStorage() {
    return new FastAccessConfigStorage(this);
  }

}

package dtv.config;

import java.io.Serializable;

/**
 * Represents a configuration object.
 * 
 * @param <V>
 *            the value type of the configuration object.
 */
public interface IConfig<V> extends Serializable, Cloneable {

	/**
	 * Adds a child configuration to this configuration.
	 * 
	 * @param argChild
	 *            the child configuration.
	 */
	void addChild(IConfig<?> argChild);

	/**
	 * Creates a copy of this instance.
	 * 
	 * @return the cloned instance.
	 * @throws CloneNotSupportedException
	 *             if unable to clone
	 */
	Object clone() throws CloneNotSupportedException;

	/**
	 * Yields the contents of children storage.
	 * 
	 * @return the children contents.
	 */
	IConfigStorage getChildren();

	/**
	 * Yields the configuration context to which this instance belongs.
	 * 
	 * @return the configuration context.
	 */
	ConfigContext getContext();

	/**
	 * Yields the descriptor associated with this configuration object, which
	 * describes any attributes, annotations, etc. that should go into
	 * uniquely define the characteristics of this configuration object.
	 * 
	 * @return the configuration descriptor.
	 */
	ConfigDescriptor getDescriptor();

	/**
	 * Yields the name of this configuration object.
	 * 
	 * @return this configuration object's name.
	 */
	String getName();

	/**
	 * Returns the parent of this configuration object.
	 * 
	 * @return the parent.
	 */
	IConfig<?> getParent();

	/**
	 * Returns the value as defined by this configuration.
	 * 
	 * @return the value.
	 */
	V getSimpleValue();

	/**
	 * Removes a child configuration from this configuration.
	 * 
	 * @param argChild
	 *            the child configuration.
	 */
	void removeChild(IConfig<?> argChild);

	/**
	 * Removes all child configurations from this configuration.
	 */
	void removeChildren();

	/**
	 * Manually sets the descriptor associated with this configuration.
	 * 
	 * @param argDescriptor
	 *            the descriptor to apply to this configuration.
	 */
	void setDescriptor(ConfigDescriptor argDescriptor);

	/**
	 * Sets the parent of this configuration object.
	 * 
	 * @param argParent
	 *            the parent configuration object.
	 */
	void setParent(IConfig<?> argParent);
}

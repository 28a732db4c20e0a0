package dtv.util;

/**
 * This ITypeSafeMap provides a fully typed way to store key-value pairs. This
 * will create keys using a type that will be used when getting a value or
 * storing a value.
 * 
 * 
 */
public interface ITypeSafeMap {
    /**
     * Gets the value stored with the given type safe key
     * 
     * @param argKey
     *            the type safe key used in storing the value
     * @param <T>
     *            the type of value found using the key
     * 
     * @return the value found using the given key
     */
    <T> T getValue(ITypeSafeKey<T> argKey);

    /**
     * Sets the value stored with the given key
     * 
     * @param argKey
     *            the key used to store the value
     * @param argValue
     *            the value stored
     * @param <T>
     *            the type of value found with the key
     */
    <T> void setValue(ITypeSafeKey<T> argKey, T argValue);
}

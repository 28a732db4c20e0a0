package dtv.util;

/**
 * An {@link ITypeSafeKey } is passed to the {@link ITypeSafeMap#getValue(ITypeSafeKey)}
 * and {@link ITypeSafeMap#setValue(ITypeSafeKey, Object)} to obtain and store
 * values in the map.
 * 
 * 
 * @param <T>
 *            the type of the value found with this key
 */
public interface ITypeSafeKey<T> {
    /**
     * Attempts to cast the argValue to the type of value found with this key.
     * 
     * @param argValue
     *            the object to cast
     * 
     * @return the argValue cast to the type of value found with this key
     * 
     * @throws ClassCastException
     *             if the argValue cannot be cast to the type of value found
     *             with this key
     */
    T cast(final Object argValue);

    /**
     * Returns the name of this this key to use for identification purposes
     * 
     * @return the name of this this key
     */
    String getName();

    /**
     * Returns the type of the value found with this key
     * 
     * @return the type of the value found with this key
     */
    Class<? extends T> getType();

    /**
     * Determines if the argValue can be stored using this key
     * 
     * @param argValue
     *            the value to store
     * 
     * @return true if the value is of the type found with this key, false
     *         otherwise
     */
    boolean isAcceptable(final Object argValue);
}

package dtv.util;

import org.apache.log4j.Logger;

/**
 * A code-time specification of a "TypeSafe" key, that is, a key identifying a
 * value of some specific type, which the code knows result from a lookup.
 */
public class TypeSafeKey<T> implements ITypeSafeKey<T> {

  @SuppressWarnings("hiding")
  private static final Logger logger_ = Logger.getLogger(TypeSafeKey.class);

  private final String name_;
  private final Class<? extends T> type_;

  /**
   * Supply the conventional name, and the (runtime) type of value which would
   * be returned from a lookup passing this key.
   * @param argName any valid {@link String}
   * @param argValueType non-null value.
   */
  public TypeSafeKey(String argName, Class<T> argValueType) {
    name_ = argName;
    type_ = argValueType;
  }

  @Override
  public T cast(Object argO) {
    // Class.cast passes null through and throws ClassCastException for any other value not of
    // type_.
    return type_.cast(argO);
  }

  @Override
  public String getName() {
    return name_;
  }

  @Override
  public Class<? extends T> getType() {
    return type_;
  }

  @Override
  public boolean isAcceptable(Object argValue) {
    // Null is acceptable for every key, matching the map's use of null to mean "remove".
    if (argValue == null) {
      return true;
    }
    // Compares by class name, so an Object key from another class loader still triggers the
    // warning.
    if (type_.getName().equals(Object.class.getName())) {
      logger_.warn(
          "currently set as Object; checking against " + argValue.getClass().getName());
    }
    // A key typed as Object accepts any non-null value.
    return type_.isAssignableFrom(argValue.getClass());
  }
}

/*
 * Stores values in a `HashMap` keyed by `ITypeSafeKey`, with each read cast through its key.
 * Writing null removes the entry, and a value the key rejects is logged but still stored.
 */
package dtv.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TypeSafeMap implements ITypeSafeMap {

  @SuppressWarnings("hiding")
  private static final Logger logger_ = Logger.getLogger(TypeSafeMap.class);

  /** Not {@link Serializable}. */
  private final Map<ITypeSafeKey<? extends Object>, Object> typesafeValueMap_ =
      new HashMap<ITypeSafeKey<? extends Object>, Object>();

  @Override
  public <T> T getValue(ITypeSafeKey<T> argKey) {
    return argKey.cast(typesafeValueMap_.get(argKey));
  }

  @Override
  public <T> void setValue(ITypeSafeKey<T> argKey, T argValue) {
    if (argValue == null) {
      // A null key paired with a null value is ignored rather than removed.
      if (argKey != null) {
        typesafeValueMap_.remove(argKey);
      }
      return;
    } else if (!argKey.isAcceptable(argValue)) {
      logger_.warn("unacceptable value for " + argKey + ";"
          + ObjectUtils.getClassNameFromObject(argValue)
          + " does not implement/extend " + argKey.getType());
    }
    typesafeValueMap_.put(argKey, argValue);
  }
}

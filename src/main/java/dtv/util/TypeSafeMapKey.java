package dtv.util;

import java.util.Map;

public class TypeSafeMapKey<T> extends CompositeObject {

  private static final long serialVersionUID = 1L;

  public TypeSafeMapKey(String argName,
      Class<T> argValueType) {
    super(argName, argValueType);
  }

  public String getName() {
    // Element order follows the constructor: index 0 is the name, index 1 the value type.
    return (String) get(0);
  }

  public Class<T> getValueType() {
    return (Class<T>) get(1);
  }

  /**
   * Retrieves and converts the object out of the given map.
   * @param argMap
   * @return <code>null</code> if not an object, or the object is null. In
   *         all other cases, the result is casted to the specific type.
   */
  public T retrieve(Map<?, ?> argMap) {
    Object o = argMap.get(this);
    try {
      // Any cast failure, including a wrong-typed value, is reported as null rather than thrown.
      return getValueType().cast(o);
    } catch (Throwable ex) {
      return null;
    }
  }
}

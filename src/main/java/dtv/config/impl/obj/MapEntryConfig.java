/*
 * Exposes a config with child configs named "Key" and "Value" as a Map.Entry. The entry is a live
 * view: each getKey and getValue call reads the current child through ConfigUtils, so later
 * changes to the children show through. The child definitions are built once in the static block
 * from the ChildDef constants and shared by all instances.
 */
package dtv.config.impl.obj;

import dtv.config.ConfigDefinition;
import dtv.config.ConfigDescriptor;
import dtv.config.ConfigUtils;
import dtv.config.impl.AbstractParentConfig;
import dtv.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/** Implementation of a {@code IConfig} whose value is a map entry built from its key and value child configs. */
public class MapEntryConfig<K, V> extends AbstractParentConfig<Map.Entry<K, V>> {

  private static final long serialVersionUID = -887874894876846147L;

  /**
   * Filled by the static block below in ChildDef declaration order, and returned by
   * getChildDefinitions for every instance.
   */
  private static final Collection<ConfigDefinition> childDefinitions_ = new ArrayList<>();
  public enum ChildDef {
    KEY(new ConfigDefinition("Key", null, false)),
    VALUE(new ConfigDefinition("Value", null, false));

    final ConfigDefinition childDef_;

    ChildDef(ConfigDefinition argChildDef) {
      childDef_ = argChildDef;
    }

    public ConfigDefinition getDef() {
      return childDef_;
    }
  }

  static {
    for (ChildDef def : ChildDef.values()) {
      childDefinitions_.add(def.childDef_);
    }
  }

  /** {@inheritDoc} */
  public MapEntryConfig() {
    super();
  }

  /** {@inheritDoc} */
  public MapEntryConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  @Override
  public Map.Entry<K, V> getSimpleValue() {
    return new Map.Entry<K, V>() {
      @Override
      @SuppressWarnings("unchecked")
      public boolean equals(Object argObj) {
        if (argObj instanceof Map.Entry) {
          Map.Entry<K, V> other = (Map.Entry<K, V>) argObj;
          // Equality uses ObjectUtils.equivalent on key and value, so any Map.Entry with matching
          // contents compares equal.
          return (ObjectUtils.equivalent(getKey(), other.getKey())
              && ObjectUtils.equivalent(getValue(), other.getValue()));
        }
        return false;
      }

      @Override
      public K getKey() {
        // The child is looked up by the definition's config name, so renaming a ChildDef
        // definition changes which child is read.
        return (K) ConfigUtils.getChildValue(MapEntryConfig.this, ChildDef.KEY.getDef().getConfigName());
      }

      @Override
      public V getValue() {
        return (V) ConfigUtils.getChildValue(MapEntryConfig.this,
            ChildDef.VALUE.getDef().getConfigName());
      }

      @Override
      public int hashCode() {
        V value = getValue();
        return (value == null ? 0 : value.hashCode());
      }

      @Override
      public V setValue(V argValue) {
        return null;
      }
    };
  }

  @Override
  protected Collection<ConfigDefinition> getChildDefinitions() {
    return childDefinitions_;
  }
}

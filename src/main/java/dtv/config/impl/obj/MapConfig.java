/*
 * Builds a HashMap value from child configs, each of which must be a map entry config that
 * supplies one key and value pair.
 */
package dtv.config.impl.obj;

import dtv.config.ConfigDefinition;
import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;
import dtv.config.impl.AbstractParentConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Implementation of a {@code IConfig} whose value is a map built from its map entry child configs. */
public class MapConfig<K, V> extends AbstractParentConfig<Map<K, V>> {

  private static final long serialVersionUID = 6894222410771885221L;

  /** {@inheritDoc} */
  public MapConfig() {
    super();
  }

  /** {@inheritDoc} */
  public MapConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  @Override
  public Map<K, V> getSimpleValue() {
    Map<K, V> values = new HashMap<>();

    for (IConfig child : getChildren().getConfigs()) {
      // A child that is not a MapEntryConfig throws ClassCastException here, and the raw cast
      // leaves the entry's key and value types unchecked.
      Map.Entry<K, V> childValue = ((MapEntryConfig) child).getSimpleValue();
      // Entries with equal keys collide, and the later child's value replaces the earlier one.
      values.put(childValue.getKey(), childValue.getValue());
    }
    return values;
  }

  @Override
  protected Collection<ConfigDefinition> getChildDefinitions() {
    return null;
  }
}

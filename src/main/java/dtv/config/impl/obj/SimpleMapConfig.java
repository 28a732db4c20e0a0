package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;

import java.util.HashMap;
import java.util.Map;

/** Implementation of a {@code IConfig} whose value maps each child config's name to its value. */
public class SimpleMapConfig extends MapConfig<String, Object> {

  private static final long serialVersionUID = 6894222410771885221L;

  /** {@inheritDoc} */
  public SimpleMapConfig() {
    super();
  }

  /** {@inheritDoc} */
  public SimpleMapConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor);
  }

  @Override
  public Map<String, Object> getSimpleValue() {
    Map<String, Object> values = new HashMap<>();

    // Keys are child names, so a later child with the same name replaces an earlier one's value.
    for (IConfig<?> child : getChildren().getConfigs()) {
      values.put(child.getName(), child.getSimpleValue());
    }
    return values;
  }
}

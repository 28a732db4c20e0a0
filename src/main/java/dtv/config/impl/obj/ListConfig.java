/*
 * Builds a list value from a config's children, reading each child's own value in the order the
 * children are held.
 */
package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;
import dtv.config.impl.AbstractConfig;

import java.util.ArrayList;
import java.util.List;

public class ListConfig<V> extends AbstractConfig<List<V>> {

  private static final long serialVersionUID = 1590971469860941744L;

  public ListConfig() {
    super(true);
  }

  public ListConfig(ConfigDescriptor argDescriptor) {
    super(argDescriptor, true);
  }

  public List<V> getSimpleValue() {
    List<V> values = new ArrayList<>();
    List<? extends IConfig> children = getChildren().getConfigs();

    for (IConfig child : children) {
      // The cast is unchecked, so a child of the wrong type fails only where the element is later
      // used.
      values.add((V) child.getSimpleValue());
    }
    return values;
  }
}

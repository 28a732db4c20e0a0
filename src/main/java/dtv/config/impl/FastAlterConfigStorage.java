package dtv.config.impl;

import dtv.config.ConfigDefinition;
import dtv.config.IConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation for storing configs in a single, lazily created list. This keeps adding and removing children cheap,
 * while lookups by id scan the list.
 */
public class FastAlterConfigStorage
        extends AbstractConfigStorage {

    /**
     * Shared empty list returned while no child has been added.
     */
    private static final List<? extends IConfig<?>> noConfigs_ = Collections.emptyList();

    /**
     * Stays null until the first add and goes back to null when the last child is removed.
     */
    private List<IConfig<?>> configs_;

    /**
     * @param argOwner
     */
    public FastAlterConfigStorage(IConfig<?> argOwner) {
        super(argOwner);
    }

    public void clear() {
        if (configs_ != null) {
            configs_.clear();
        }
    }

    /**
     * Linear scan with a case-insensitive match; the first match in insertion order wins, and a
     * null id throws only when children exist.
     */
    public IConfig<?> getConfig(String argEffectiveId) {
        if (configs_ != null) {
            for (IConfig<?> next : configs_) {
                if (argEffectiveId.equalsIgnoreCase(next.getDescriptor().getEffectiveId())) {
                    return next;
                }
            }
        }
        return null;
    }

    public List<? extends IConfig<?>> getConfigs() {
        return configs_ == null
               ? noConfigs_
               : configs_;
    }

    /**
     * Returns true when there are no children.
     */
    public boolean isEmpty() {
        return configs_ == null || configs_.isEmpty();
    }

    @Override
    protected void addConfigImpl(IConfig<?> argChild, ConfigDefinition argChildDef) {
        // If this list hasn't been created yet, create it; there is now a child
        // we need to store
        if (configs_ == null) {
            configs_ = new ArrayList<IConfig<?>>();
        }

        // Add the child to the generic list of children
        configs_.add(argChild);
    }

    @Override
    protected void removeConfigImpl(IConfig<?> argChild) {
        // If we have no children at all, we can't possibly be removing one...
        if (configs_ != null) {
            // Remove the first child that is equal to the given one. This relies
            // on the IConfig implementation's equals().
            configs_.remove(argChild);

            // Dropping the empty list frees its memory; the next add creates a new one.
            if (configs_.isEmpty()) {
                configs_ = null;
            }
        }
    }
}

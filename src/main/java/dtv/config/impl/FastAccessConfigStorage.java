package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.ConfigDefinition;
import dtv.config.IConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IConfig parent class meant to facilitate extremely fast access to children. This implementation optimizes for search
 * and direct access of children. It is not as memory-efficient as {@link FastAlterConfigStorage}.
 */
public class FastAccessConfigStorage
        extends AbstractConfigStorage {

    /**
     * Ids are trimmed and upper-cased so lookups ignore case and surrounding blanks; a null id
     * throws NullPointerException here.
     */
    private static String normalize(String argId) {
        return argId.trim().toUpperCase();
    }

    /**
     * Shared immutable empty result, so a miss returns no new list and callers cannot add to it.
     */
    private static final List<IConfig<?>> noChildren_ = Collections.emptyList();

    private final List<IConfig<?>> configs_ = new ArrayList<IConfig<?>>();
    /**
     * Non-aggregate children are keyed by normalized effective id; a second child with the same id
     * replaces the first in this map but stays in configs_.
     */
    private final Map<String, IConfig<?>> singleConfigs_ = new HashMap<String, IConfig<?>>();
    /**
     * Aggregate children, and children added with no definition, collect under one normalized id
     * in insertion order.
     */
    private final Map<String, List<IConfig<?>>> aggregateConfigs_ = new HashMap<String, List<IConfig<?>>>();

    /**
     * @param argOwner
     */
    public FastAccessConfigStorage(IConfig<?> argOwner) {
        super(argOwner);
    }

    public void clear() {
        configs_.clear();
        singleConfigs_.clear();
        aggregateConfigs_.clear();
    }

    @Override
    public IConfig<?> getConfig(ConfigContext argContext) {
        // Only a direct child context can be answered from the maps; any other relationship falls
        // back to the base class.
        if (argContext.getRelationshipTo(owner_.getContext()) == ConfigContext.Relationship.CHILD) {
            return getConfig(argContext.getEffectiveId());
        }

        return super.getConfig(argContext);
    }


    /**
     * Finds single and aggregate children alike; of several aggregate children the first is returned.
     */
    public IConfig<?> getConfig(String argEffectiveId) {
        List<? extends IConfig<?>> configs = getConfigs(argEffectiveId);
        return configs.isEmpty() ? null : configs.get(0);
    }

    /**
     * Returns the live list, so callers see later adds and removes.
     */
    public List<? extends IConfig<?>> getConfigs() {
        return configs_;
    }

    /*
     * @see dtv.config.IConfigStorage#getConfigs(dtv.config.ConfigContext)
     */
    @Override
    public List<? extends IConfig<?>> getConfigs(ConfigContext argContext) {
        if (argContext.getRelationshipTo(owner_.getContext()) == ConfigContext.Relationship.CHILD) {
            return getConfigs(argContext.getEffectiveId());
        }

        return super.getConfigs(argContext);
    }

    /*
     * @see dtv.config.IConfigStorage#getConfigs(java.lang.String)
     */
    @Override
    public List<? extends IConfig<?>> getConfigs(String argEffectiveId) {
    	// Normalize once so both maps are searched with the same key.
    	argEffectiveId = normalize(argEffectiveId);
        IConfig<?> config = singleConfigs_.get(argEffectiveId);

        if (config != null) {
            // A single child wins over any aggregate list stored under the same id.
            return Collections.singletonList(config);
        }

        List<IConfig<?>> result = aggregateConfigs_.get(argEffectiveId);

        // The aggregate list itself is returned, not a copy.
        return result == null
               ? noChildren_
               : result;
    }

    /**
     * Returns true when there are no children.
     */
    public boolean isEmpty() {
        return configs_.isEmpty();
    }

    @Override
    protected void addConfigImpl(IConfig<?> argChild, ConfigDefinition argChildDef) {
        // Add the child directly to the appropriate Map, depending on whether or not
        // it is an aggregate
        String effectiveId = normalize(argChild.getDescriptor().getEffectiveId());
		// A null definition is stored as an aggregate.
		if (argChildDef != null && !argChildDef.isAggregate()) {
            singleConfigs_.put(effectiveId, argChild);
        } else {
            List<IConfig<?>> existingConfigs = aggregateConfigs_.get(effectiveId);
            if (existingConfigs == null) {
                existingConfigs = new ArrayList<IConfig<?>>();
                aggregateConfigs_.put(effectiveId, existingConfigs);
            }
            existingConfigs.add(argChild);
        }

        configs_.add(argChild);
    }

    @Override
    protected void removeConfigImpl(IConfig<?> argChild) {
        // Removed from the flat list first, whichever map holds the child.
        configs_.remove(argChild);

        String effectiveId = normalize(argChild.getDescriptor().getEffectiveId());
        // The single map forgets the id only when it holds this very child, so a later child with
        // the same id stays reachable.
        if (!singleConfigs_.remove(effectiveId, argChild)) {

			List<IConfig<?>> existingConfigs = aggregateConfigs_.get(effectiveId);

            // An emptied aggregate list is left in the map and later answers as an empty result.
            if (existingConfigs != null) {
                existingConfigs.remove(argChild);
            }
        }
    }
}

/*
 * Holds root-level configs grouped by category in lists that keep insertion order. Lookups search
 * each root of a category with ConfigFinder, either stopping at the first match or collecting all
 * matches, and an unknown category yields no match.
 */
package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.ConfigUtils;
import dtv.config.IConfig;
import dtv.config.IConfigSpace;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigSpace implements IConfigSpace {

	private static final Logger logger_ = Logger.getLogger(IConfigSpace.class);

	private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();

	/**
	 * Keys are descriptor categories of any type, while the lookup methods take a String. A
	 * category then matches only when it equals that string.
	 */
	private final Map<Object, List<IConfig<?>>> rootConfigMap_;

	public ConfigSpace() {
		rootConfigMap_ = new HashMap<>();
	}

	@Override
	public void addConfig(final IConfig<?> argConfig) {
		final Object category = argConfig.getDescriptor().getCategory();
		if (isDebugEnabled_) {
			logger_.debug("Adding root-level config " + argConfig + " identified by [" + category + "]");
		}
		// A category's list is created on its first config. Duplicates are not checked, so adding
		// the same config twice lists it twice.
		List<IConfig<?>> entries = rootConfigMap_.get(category);

		if (entries == null) {
			entries = new ArrayList<>();
			rootConfigMap_.put(category, entries);
		}

		entries.add(argConfig);
	}

	@Override
	public void clear() {
		// Each list is emptied before the map is cleared, so lists handed out earlier are emptied
		// too.
		for (List<? extends IConfig<?>> roots : rootConfigMap_.values()) {
			roots.clear();
		}
		rootConfigMap_.clear();
	}

	@Override
	public IConfig<?> getConfig(final String argCategory, final ConfigContext argContext) {
		IConfig<?> match = null;
		final List<? extends IConfig<?>> roots = getRootConfigs(argCategory);
		for (IConfig<?> root : roots) {
			match = ConfigFinder.findConfig(root, argContext);
			if (match != null) {
				break;
			}
		}
		return match;
	}

	@Override
	public List<? extends IConfig<?>> getConfigs(final String argCategory, final ConfigContext argContext) {
		final List<IConfig<?>> matches = new ArrayList<>();
		final List<? extends IConfig<?>> roots = getRootConfigs(argCategory);
		for (IConfig<?> root : roots) {
			matches.addAll(ConfigFinder.findConfigs(root, argContext));
		}
		return matches;
	}

	@Override
	public IConfig<?> getRootConfig(final String argCategory, final String argId) {
		IConfig<?> match = null;
		final List<? extends IConfig<?>> roots = getRootConfigs(argCategory);
		for (IConfig<?> root : roots) {
			// Matches on effective ID, ignoring case. A null argId finds nothing, and the first
			// root added wins on ties.
			if (root.getDescriptor().getEffectiveId().equalsIgnoreCase(argId)) {
				match = root;
				break;
			}
		}
		return match;
	}

	@Override
	public List<? extends IConfig<?>> getRootConfigs() {
		final List<IConfig<?>> allRoots = new ArrayList<>();
		for (List<? extends IConfig<?>> roots : rootConfigMap_.values()) {
			allRoots.addAll(roots);
		}
		return allRoots;
	}

	@Override
	public List<? extends IConfig<?>> getRootConfigs(final String argCategory) {
		final List<IConfig<?>> roots = rootConfigMap_.get(argCategory);
		// A copy is returned, so callers can change it without affecting the space.
		return (roots != null) ? new ArrayList<>(roots) : new ArrayList<>();
	}

	@Override
	public void removeConfig(final IConfig<?> argConfig) {
		if (isDebugEnabled_) {
			logger_.debug("Removing root-level config " + argConfig);
		}
		// Only the list for the config's own category is searched. Removal relies on the config's
		// equals, and the list is kept even when it becomes empty.
		final List<IConfig<?>> entries = rootConfigMap_.get(argConfig.getDescriptor().getCategory());
		if (entries != null) {
			entries.remove(argConfig);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, List<IConfig<?>>> entry : rootConfigMap_.entrySet()) {
			sb.append(StringUtils.fill('*', 80));
			sb.append("\n");
			sb.append(entry.getKey().toString());
			sb.append("\n");
			sb.append(StringUtils.fill('*', 80));
			sb.append("\n");
			for (IConfig<?> config : entry.getValue()) {
				sb.append(ConfigUtils.toString(config));
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}

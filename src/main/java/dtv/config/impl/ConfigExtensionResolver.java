/*
 * Copies inherited child configs from the configs being extended into the configs that extend
 * them, across a whole list of loaded configs. Configs are keyed by category and ID, narrowed to
 * those that extend or are extended by another config in the list, and then grouped by the config
 * they directly extend after redundant extensions are dropped. Resolution then runs level by
 * level. The configs that extend nothing come first, then the configs that extend them, and so on.
 * Each parent is finished before its extenders are used as parents in turn, so inherited children
 * pass down the chain.
 */
package dtv.config.impl;

import dtv.config.IConfig;
import dtv.config.IConfigExtensionResolver;
import dtv.config.IConfigStorage;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ConfigExtensionResolver implements IConfigExtensionResolver {

	private static final Logger logger_ = Logger.getLogger(IConfigExtensionResolver.class);

	/**
	 * Read once when the class loads, so changing the log level at runtime does not affect the
	 * debug output here.
	 */
	private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();


	/**
	 * Walks the extends chain below argConfig and collects every ID reached, following each ID once
	 * so that a cycle further down ends the walk; returns false only when the chain, at any depth,
	 * reaches argPoisonPillId, so every config of an extends cycle is reported.
	 */
	private static boolean addExtendedIdChain(final Set<String> argExtendedIds, final IConfig<?> argConfig,
			final Object argCategory, final Map<String, IConfig<?>> argIdMap, final String argPoisonPillId) {
		// A null config means the extended ID names no config in this category, so that branch
		// simply ends.
		if (argConfig != null) {
			for (final String extendedId : argConfig.getDescriptor().getExtendedIds()) {
				// todo This is a weak solution to circular extends -- this will only happen if the extends chain is
				// ultimately rooted in the extending config's effective ID.
				if (extendedId.equalsIgnoreCase(argPoisonPillId)) {
					return false;
				}
				if (argExtendedIds.add(extendedId) && !addExtendedIdChain(argExtendedIds,
						argIdMap.get(createMapKey(argCategory, extendedId)), argCategory, argIdMap, argPoisonPillId)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds the lookup table used by every other step. A later config with the same category and
	 * ID replaces an earlier one, and configs whose key is null are left out.
	 */
	private static Map<String, IConfig<?>> createCategorizedIdMap(final List<IConfig<?>> argConfigs) {
		final Map<String, IConfig<?>> idMap = new HashMap<>();
		for (IConfig<?> config : argConfigs) {
			final String mapKey = createMapKey(config.getDescriptor().getCategory(), config.getDescriptor().getId());
			if (mapKey != null) {
				idMap.put(mapKey, config);
			}
		}
		return idMap;
	}

	/**
	 * Groups configs under the key of each config they directly extend. Configs with no remaining
	 * extended IDs go under the null key and become the first level of roots. This includes
	 * configs for which getMinimalExtendedIds returned an empty set after finding a cycle.
	 */
	private static Map<String, List<IConfig<?>>> createExtendsMap(final Set<IConfig<?>> argConfigs,
			final Map<String, IConfig<?>> argIdMap) {
		final Map<String, List<IConfig<?>>> extendsMap = new HashMap<>();
		for (final IConfig<?> config : argConfigs) {
			final Set<String> extendedIds = getMinimalExtendedIds(config, argIdMap);
			List<IConfig<?>> matches;
			if (extendedIds.isEmpty()) {
				matches = extendsMap.get(null);
				if (matches == null) {
					matches = new ArrayList<>();
					extendsMap.put(null, matches);
				}
				matches.add(config);
			} else {
				// A config that extends several IDs is listed under each of them, so it receives
				// children from each parent in turn.
				for (final String extendedId : extendedIds) {
					final String mapKey = createMapKey(config.getDescriptor().getCategory(), extendedId);
					matches = extendsMap.get(mapKey);
					if (matches == null) {
						matches = new ArrayList<>();
						extendsMap.put(mapKey, matches);
					}
					matches.add(config);
				}
			}
		}
		return extendsMap;
	}

	/**
	 * Yields null when the category is null or the ID is empty, and such keys never match a
	 * config. For example, category "X" and ID "a" give "X::a". Map lookups are case-sensitive,
	 * unlike the ignore-case checks elsewhere.
	 */
	private static String createMapKey(final Object argCategory, final String argId) {
		return (argCategory == null || StringUtils.isEmpty(argId)) ? null : argCategory + "::" + argId;
	}

	/**
	 * Drops any extended ID that is also reached through another extended ID's chain. For example,
	 * if C extends A and B, and B extends A, then B's chain yields {A}, so C keeps only {B} and
	 * receives A's children through B. Returns the descriptor's own set when it is empty.
	 */
	private static Set<String> getMinimalExtendedIds(final IConfig<?> argConfig, final Map<String, IConfig<?>> argIdMap) {
		final Set<String> extendedIds = argConfig.getDescriptor().getExtendedIds();

		if (extendedIds.isEmpty()) {
			return extendedIds; // don't waste any effort
		}

		// don't mess with the original
		final Set<String> minimalExtendedIds = new HashSet<>(extendedIds);
		final Set<String> nonImmediateIds = new HashSet<>();

		final Object category = argConfig.getDescriptor().getCategory();
		// Any chain that reaches this config's own effective ID means an extends cycle.
		final String poisonPillId = argConfig.getDescriptor().getEffectiveId();

		for (final String extendedId : extendedIds) {
			final IConfig<?> immediateNode = argIdMap.get(createMapKey(category, extendedId));
			if ((immediateNode != null)
					&& !addExtendedIdChain(nonImmediateIds, immediateNode, category, argIdMap, poisonPillId)) {
				logger_.error("Circular extension reference declared for " + argConfig
						+ "!  Config will be discarded!");
				// The empty set sends this config under the null key in createExtendsMap.
				return Collections.emptySet();
			}
		}

		// The redundancy check runs only for logging, so the loop is skipped unless debug is
		// enabled.
		if (isDebugEnabled_) {
			for (final String extendedId : minimalExtendedIds) {
				if (nonImmediateIds.contains(extendedId)) {
					logger_.debug("Ignoring redundant extension of ID " + extendedId + " by config " + argConfig);
				}
			}
		}

		minimalExtendedIds.removeAll(nonImmediateIds);

		return minimalExtendedIds;
	}

	/**
	 * Keeps only configs that extend an existing config in the same category, plus the configs
	 * they extend. Configs with no such link are left out of resolution.
	 */
	private static Set<IConfig<?>> getRelevantConfigs(final Map<String, IConfig<?>> argIdMap) {
		final Set<IConfig<?>> relevantConfigs = new HashSet<>();
		for (final IConfig<?> current : argIdMap.values()) {
			boolean currentAdded = false;
			final String currentId = current.getDescriptor().getId();
			final Object currentCategory = current.getDescriptor().getCategory();
			for (final String extendedId : current.getDescriptor().getExtendedIds()) {
				// Self-extension is matched on the plain ID, ignoring case, and is skipped, so it
				// alone does not make a config relevant.
				if (currentId.equalsIgnoreCase(extendedId)) {
					logger_.warn("An illegal self-extension was declared by " + current + "!");
				} else {
					final IConfig<?> match = argIdMap.get(createMapKey(currentCategory, extendedId));
					if (match != null) {
						if (!currentAdded) {
							relevantConfigs.add(current);   // only add the extending if we have something to extend
							currentAdded = true;
						}
						relevantConfigs.add(match);
					}
				}
			}
		}
		return relevantConfigs;
	}


	@Override
	public void resolveExtensions(final List<IConfig<?>> argConfigs) {
		final Map<String, IConfig<?>> idMap = createCategorizedIdMap(argConfigs);
		final Set<IConfig<?>> configs = getRelevantConfigs(idMap);
		final Map<String, List<IConfig<?>>> extendsMap = createExtendsMap(configs, idMap);
		resolveExtensionsImpl(extendsMap.get(null), extendsMap, idMap);
	}

	/**
	 * Copies into argExtendingConfig a clone of each child of argRootConfig, unless the extending
	 * config already declares a child with the same effective ID. The value is inherited only when
	 * the extending config's own value is empty.
	 */
	private void resolveExtensionsImpl(final IConfig<?> argRootConfig, final IConfig<?> argExtendingConfig) {
		if (isDebugEnabled_) {
			logger_.debug("Resolving extension of " + argRootConfig + " by " + argExtendingConfig);
		}

		if (StringUtils.isEmpty(argExtendingConfig.getDescriptor().getValue())) {
			argExtendingConfig.getDescriptor().setValue(argRootConfig.getDescriptor().getValue());
		}

		// Records effective IDs already copied from the root. Later root children that share an ID
		// are then copied as well, instead of being judged as declared by the extending config.
		final Set<String> safeIds = new HashSet<>();

		// Children already declared by the extending config take precedence over inherited ones
		final IConfigStorage extendingChildren = argExtendingConfig.getChildren();
		for (final IConfig<?> child : argRootConfig.getChildren().getConfigs()) {
			final String effectiveId = child.getDescriptor().getEffectiveId();
			if (safeIds.contains(effectiveId) || extendingChildren.getConfigs(effectiveId).isEmpty()) {
				if (isDebugEnabled_) {
					logger_.debug("Adding extended child " + child + " to " + argExtendingConfig);
				}
				try {
					argExtendingConfig.addChild((IConfig<?>) child.clone());
				} catch (CloneNotSupportedException ex) {
					logger_.warn("Failed to clone config " + child + "!");
				}
				// The ID is marked even when cloning fails, so later root children with that ID
				// are still attempted.
				safeIds.add(effectiveId);
			}
		}
	}

	/**
	 * Breadth-first pass: every extender of the current roots is resolved before any of them
	 * becomes a root for the next level. Recursion stops when a level has no extenders.
	 */
	private void resolveExtensionsImpl(final List<IConfig<?>> argRoots,
			final Map<String, List<IConfig<?>>> argExtendsMap, final Map<String, IConfig<?>> argIdMap) {
		if ((argRoots == null) || argRoots.isEmpty()) {
			return;
		}

		final List<IConfig<?>> nextRoots = new ArrayList<>();
		for (final IConfig<?> rootConfig : argRoots) {
			// Keys are built from the plain ID, not the effective ID, to match the keys used in
			// createExtendsMap.
			final String mapKey = createMapKey(rootConfig.getDescriptor().getCategory(), rootConfig.getDescriptor()
					.getId());
			final List<IConfig<?>> extendingConfigs = argExtendsMap.get(mapKey);
			if ((extendingConfigs != null) && !extendingConfigs.isEmpty()) {
				for (final IConfig<?> extendingConfig : extendingConfigs) {
					resolveExtensionsImpl(rootConfig, extendingConfig);
					nextRoots.add(extendingConfig);
				}
			}
		}

		resolveExtensionsImpl(nextRoots, argExtendsMap, argIdMap);
	}
}

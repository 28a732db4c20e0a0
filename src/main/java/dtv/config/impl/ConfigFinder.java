/*
 * Searches a config tree for configs matching a context, using each candidate's relationship to
 * that context to decide whether to descend or accept.
 */
package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.IConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigFinder {

	/**
	 * Returns the first match reached from argRoot, or null.
	 */
	public static IConfig<?> findConfig(final IConfig<?> argRoot, final ConfigContext argContext) {
		return getFirstMatch(Collections.singletonList(argRoot), argContext);
	}

	/**
	 * Collects every match reachable below argRef into a new list, which is empty when nothing
	 * matches.
	 */
	public static List<IConfig<?>> findConfigs(final IConfig<?> argRef, final ConfigContext argContext) {
		final List<IConfig<?>> matches = new ArrayList<>();
		addAllMatches(Collections.singletonList(argRef), argContext, matches);
		return matches;
	}

	/**
	 * Returns the first direct child whose context is a parent or ancestor of argContext, in
	 * storage order, or null when none is.
	 */
	public static IConfig<?> findNextAncestor(final IConfig<?> argParent, final ConfigContext argContext) {
		for (final IConfig<?> child : argParent.getChildren().getConfigs()) {
			final ConfigContext childCtx = child.getContext();
			final ConfigContext.Relationship relate = childCtx.getRelationshipTo(argContext);
			if ((ConfigContext.Relationship.ANCESTOR == relate) || (ConfigContext.Relationship.PARENT == relate)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Unlike getFirstMatch, this never moves up to a parent, so only configs at or below the
	 * candidates are found.
	 */
	private static void addAllMatches(final List<? extends IConfig<?>> argCandidates, final ConfigContext argContext,
			final List<IConfig<?>> argMatches) {
		if (argCandidates != null) {
			for (final IConfig<?> candidate : argCandidates) {
				switch (candidate.getContext().getRelationshipTo(argContext)) {
					// These levels indicate that this config (or an ancestor) may contain our candidate
					case ANCESTOR:
						addAllMatches(candidate.getChildren().getConfigs(), argContext, argMatches);
						break;
					case PARENT:
						// A parent context delegates the final match to its child storage's
						// context lookup.
						argMatches.addAll(candidate.getChildren().getConfigs(argContext));
						break;
					case EQUAL:
						argMatches.add(candidate);
						break;
					default:
						break;
				}
			}
		}
	}

	private static IConfig<?> getFirstMatch(final List<? extends IConfig<?>> argCandidates,
			final ConfigContext argContext) {
		if (argCandidates != null) {
			for (final IConfig<?> candidate : argCandidates) {
				switch (candidate.getContext().getRelationshipTo(argContext)) {
					// These levels indicate that this config (or an ancestor) may contain our candidate
					case ANCESTOR:
						// The first ANCESTOR candidate ends the search, even when its subtree
						// holds no match; later siblings are not tried.
						return getFirstMatch(candidate.getChildren().getConfigs(), argContext);
					case PARENT:
						return candidate.getChildren().getConfig(argContext);
					case EQUAL:
						return candidate;
					// The child and descendant levels indicate that we should move up the tree to find our candidate
					case DESCENDANT:
					case CHILD:
						if (candidate.getParent() != null) {
							return getFirstMatch(Collections.singletonList(candidate.getParent()), argContext);
						}
						break;
					default:
						break;
				}
			}
		}
		return null;
	}

	private ConfigFinder() {
		// prevent instantiation
	}
}

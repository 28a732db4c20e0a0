package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.IConfig;
import dtv.config.IConfigConflictResolver;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigConflictResolver implements IConfigConflictResolver {

  private static final Logger             logger_  = Logger.getLogger(IConfigConflictResolver.class);

  private static final boolean            isDebugEnabled_  = logger_.isDebugEnabled();

  private final Map<String, List<IConfig< ? >>>  idMap_;
  private final List<IConfig< ? >>           applicants_;

  public ConfigConflictResolver() {
    super();
    idMap_ = new HashMap<String, List<IConfig< ? >>>();
    applicants_ = new ArrayList<IConfig< ? >>();
  }

  /**
   * {@inheritDoc}
   */
  public void resolveConflicts(List<IConfig< ? >> argConfigs) {
    // Configs are grouped by category first, so configs with equal ids conflict only inside one
    // category.
    Map<Object, List<IConfig< ? >>> categoryMap = createCategoryMap(argConfigs);

    // The caller's list is refilled in place with the surviving roots of each category.
    argConfigs.clear();

    for (List<IConfig< ? >> configs : categoryMap.values()) {
      argConfigs.addAll(resolveConflictsImpl(configs));
    }
  }

  /**
   * @param argParent
   * @param argApplicantCtx
   * @return whether any child of <code>argParent</code> conflicts with the
   *         applicant context
   */
  private boolean anyConflicts(IConfig< ? > argParent, ConfigContext argApplicantCtx) {
    for (IConfig< ? > child : argParent.getChildren().getConfigs()) {
      if (isConflict(child, argApplicantCtx)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Collects the key configs at or below <code>argConfig</code>.
   * 
   * @param argConfig
   * @param argResults
   */
  private void buildApplicantList(IConfig< ? > argConfig, List<IConfig< ? >> argResults) {
    if (isKey(argConfig)) {
      argResults.add(argConfig);
    }
    else {
      for (IConfig< ? > child : argConfig.getChildren().getConfigs()) {
        buildApplicantList(child, argResults);
      }
    }
  }

  private Map<Object, List<IConfig< ? >>> createCategoryMap(List<IConfig< ? >> argConfigs) {
    Map<Object, List<IConfig< ? >>> categoryMap = new HashMap<Object, List<IConfig< ? >>>();
    List<IConfig< ? >> matches;

    IConfig< ? > categorizedConfig;
    for (IConfig< ? > config : argConfigs) {
      // we need to find a config in the ancestry that has a category value
      categorizedConfig = findCategorizedAncestor(config);

      if (categorizedConfig != null) {
        Object category = categorizedConfig.getDescriptor().getCategory();
        matches = categoryMap.get(category);

        if (matches == null) {
          matches = new ArrayList<IConfig< ? >>();

          categoryMap.put(category, matches);
        }

        // The categorized ancestor is stored rather than the config itself, so several configs
        // under one ancestor add it more than once.
        matches.add(categorizedConfig);
      }
    }

    return categoryMap;
  }

  /**
   * @param argConfig
   * @return argConfig or its nearest ancestor with a non-<code>null</code>
   *         category; argConfig itself when none has one, so that configs
   *         without a category are kept together under the <code>null</code>
   *         category
   */
  private IConfig< ? > findCategorizedAncestor(IConfig< ? > argConfig) {
    IConfig< ? > cfg = argConfig;

    while (cfg != null) {
      if (cfg.getDescriptor().getCategory() != null) {
        return cfg;
      }

      cfg = cfg.getParent();
    }

    return argConfig;
  }

  /**
   * @param argConfig
   * @param argApplicantCtx
   * @return whether the context of <code>argConfig</code> equals the
   *         applicant context
   */
  private boolean isConflict(IConfig< ? > argConfig, ConfigContext argApplicantCtx) {
    return ConfigContext.Relationship.EQUAL == argApplicantCtx.getRelationshipTo(argConfig.getContext());
  }

  /**
   * @param argConfig
   * @return <code>true</code> if the config has no id, or has an id and no
   *         children
   */
  private boolean isKey(IConfig< ? > argConfig) {
    // A config without an id is always a key; one with an id is a key only if it has no children,
    // so a loser with children hands on its children one by one instead of leaving whole.
    return StringUtils.isEmpty(argConfig.getDescriptor().getId()) ? true
        : argConfig.getChildren().isEmpty();
  }

  private void resolveConflictsImpl(IConfig< ? > argWinner, IConfig< ? > argLoser,
      List<IConfig< ? >> argConfigs) {
    if (isDebugEnabled_) {
      logger_.debug("Resolving conflict between\n  winner=" + argWinner + "\n  loser=" + argLoser);
    }

    // get a list of keys underneath loser
    applicants_.clear();
    // applicants_ is a shared field, so this method is not reentrant and the resolver must not be
    // used from several threads.
    buildApplicantList(argLoser, applicants_);

    // for each of the loser's children (applicants)
    for (IConfig< ? > applicant : applicants_) {
      ConfigContext applicantCtx = applicant.getContext();

      // An applicant whose context equals the winner's is dropped with the loser instead of
      // moving.
      if (!isConflict(argWinner, applicantCtx)) {
        IConfig< ? > newEmployer = argWinner;
        IConfig< ? > current = ConfigFinder.findNextAncestor(argWinner, applicantCtx);
        // look for the next best fit from the point of view of the applicant
        // get the most derived ancestor match
        while (current != null) {
          newEmployer = current;

          current = ConfigFinder.findNextAncestor(current, applicantCtx);
        }

        // if there is no conflict between the applicant and any of the
        // existing employers
        // grab the applicant and move them to the winner
        if (newEmployer != null && !anyConflicts(newEmployer, applicantCtx)) {
          if (applicant.getParent() != null) {
            applicant.getParent().removeChild(applicant);
          }

          if (isDebugEnabled_) {
            logger_.debug("Displaced applicant found a new job:\n  applicant=" + applicant
                + "\n  employer=" + newEmployer);
          }

          newEmployer.addChild(applicant);
        }
      }
    }

    // take the loser out of the list of roots
    // (the applicants that were able to find new employers, got moved there as
    // well; so the current state of the loser is now, essentially, blank).
    argConfigs.remove(argLoser);
  }

  private List<? extends IConfig< ? >> resolveConflictsImpl(List<IConfig< ? >> argConfigs) {
    idMap_.clear();

    List<IConfig< ? >> matches;
    String id;
    for (IConfig< ? > current : argConfigs) {
      id = current.getDescriptor().getId();

      if (!StringUtils.isEmpty(id)) {
        matches = idMap_.get(id);

        if (matches == null) {
          matches = new ArrayList<IConfig< ? >>();

          idMap_.put(id, matches);
        }

        matches.add(current);
      }
    }

    IConfig< ? > winner;
    List<IConfig< ? >> configs;
    for (Iterator<List<IConfig< ? >>> it = idMap_.values().iterator(); it.hasNext();) {
      configs = it.next();

      // there are too many matches
      if (configs.size() > 1) {
        // winner is the later config
        winner = configs.get(configs.size() - 1);

        for (int i = 0; i < configs.size() - 1; i++) {
          resolveConflictsImpl(winner, configs.get(i), argConfigs);
        }
      }
    }

    // Internal conflicts are checked only after cross-root merging, because moved applicants can
    // create new duplicates among siblings.
    for (IConfig< ? > resolvedRoot : argConfigs) {
      resolveInternalConflicts(resolvedRoot.getChildren().getConfigs(), argConfigs);
    }

    return argConfigs;
  }

  /**
   * Removes earlier siblings that conflict with later ones, recursively.
   * 
   * @param argSiblings
   * @param argConfigs
   */
  private void resolveInternalConflicts(List< ? extends IConfig< ? >> argSiblings,
      List<IConfig< ? >> argConfigs) {
    if (!argSiblings.isEmpty()) {
      List<IConfig< ? >> trash = new ArrayList<IConfig< ? >>();
      IConfig< ? > winner, compare;
      // Scanning from the end keeps the last sibling with a given context and removes the earlier
      // ones; siblings without an id never win.
      for (int i = argSiblings.size() - 1; i >= 0; i--) {
        winner = argSiblings.get(i);
        if (!StringUtils.isEmpty(winner.getDescriptor().getId())) {
          for (int j = i - 1; j >= 0; j--) {
            compare = argSiblings.get(j);
            if (isConflict(winner, compare.getContext())) {
              if (isDebugEnabled_) {
                logger_.debug("Resolving conflict between\n  winner=" + winner + "\n  loser="
                    + compare);
              }

              argConfigs.remove(compare);
              trash.add(compare);
            }
          }
        }
      }

      // Removal is deferred so the indexes used in the loops stay valid; each loser leaves through
      // its parent, so the storage's lookups forget it too. A loser met twice has no parent left.
      for (IConfig< ? > loser : trash) {
        if (loser.getParent() != null) {
          loser.getParent().removeChild(loser);
        }
      }
      for (IConfig< ? > config : argSiblings) {
        resolveInternalConflicts(config.getChildren().getConfigs(), argConfigs);
      }
    }
  }

}

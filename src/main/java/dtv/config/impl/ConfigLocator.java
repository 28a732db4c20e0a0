/*
 * Keeps an ordered list of config locations and turns it into the URLs of config files on the
 * classpath. Path locations are scanned as directories through a name filter, which by default
 * passes the three config suffixes. Named locations are looked up with those suffixes. The add,
 * remove and set methods each have overloads for arrays, lists and encoded descriptor strings. The
 * string forms are decoded by ConfigLocation and go through the list form.
 */
package dtv.config.impl;

import dtv.config.ConfigLocation;
import dtv.config.IConfigLocator;
import dtv.config.util.INameConverter;
import dtv.util.ClassPathUtils;
import dtv.util.EndsWithNameFilter;
import dtv.util.INameFilter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigLocator implements IConfigLocator {

	private static final Logger logger_ = Logger.getLogger(IConfigLocator.class);

	private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();

	/**
	 * The same suffixes drive both named lookups and the default path filter.
	 */
	private static final String[] FILE_EXTENSIONS = { ConfigFileExtension.XML.getExtension(),
			ConfigFileExtension.PROPERTIES.getExtension(), ConfigFileExtension.BUNDLE.getExtension() };


	/**
	 * Resolves a named location through ClassPathUtils with each known suffix.
	 */
	private static List<URL> getConfigsByName(final String argName, final List<INameConverter> argNameConverters) {
		// todo add name converters
		return Arrays.asList(ClassPathUtils.getConfigUrlList(argName, FILE_EXTENSIONS));
	}

	private static List<URL> getConfigsByPath(final String argPath, final boolean argIncludeSubpaths,
			final INameFilter argFilter) {
		return Arrays.asList(ClassPathUtils.getDirectoryBasedConfigFileList(argPath, argFilter));
	}


	/**
	 * Duplicates are kept, and locateConfigs visits the locations in the order they were added.
	 */
	private final List<ConfigLocation> configLocations_;

	/**
	 * Applied only to path locations; named lookups ignore it.
	 */
	private INameFilter pathFilter_;


	public ConfigLocator() {
		configLocations_ = new ArrayList<>();
		pathFilter_ = createDefaultPathFilter();
	}

	@Override
	public void addConfigLocations(final ConfigLocation... argLocations) {
		// A null array is ignored, so setConfigLocations(null) just empties the list.
		if (argLocations != null) {
			configLocations_.addAll(Arrays.asList(argLocations));
		}
	}

	@Override
	public void addConfigLocations(final List<ConfigLocation> argLocations) {
		if (argLocations != null) {
			if (isDebugEnabled_) {
				logger_.debug("Adding config locations: " + argLocations);
			}
			configLocations_.addAll(argLocations);
		}
	}

	@Override
	public void addConfigLocations(final String argLocationDescriptor) {
		addConfigLocations(ConfigLocation.decode(argLocationDescriptor));
	}

	@Override
	public List<URL> locateConfigs() {
		final List<URL> configUrls = new ArrayList<>();
		for (ConfigLocation configLoc : configLocations_) {
			if (isDebugEnabled_) {
				logger_.debug("Locating resources at " + configLoc);
			}
			final Collection<URL> locations = configLoc.isPath() ? getConfigsByPath(configLoc.getName(),
					configLoc.includeSubpaths(), pathFilter_) : getConfigsByName(configLoc.getName(), null);
			configUrls.addAll(locations);
			if (isDebugEnabled_) {
				logger_.debug("The following config URLs were found at " + configLoc + ": " + locations);
			}
		}
		return configUrls;
	}

	@Override
	public void removeConfigLocations(final ConfigLocation... argLocations) {
		if (argLocations != null) {
			configLocations_.removeAll(Arrays.asList(argLocations));
		}
	}

	@Override
	public void removeConfigLocations(final List<ConfigLocation> argLocations) {
		if (argLocations != null) {
			if (isDebugEnabled_) {
				logger_.debug("Removing config locations: " + argLocations);
			}
			configLocations_.removeAll(argLocations);
		}
	}

	@Override
	public void removeConfigLocations(final String argLocationDescriptor) {
		removeConfigLocations(ConfigLocation.decode(argLocationDescriptor));
	}

	@Override
	public void setConfigLocations(final ConfigLocation... argLocations) {
		// Clearing first makes this a full replacement.
		configLocations_.clear();
		addConfigLocations(argLocations);
	}

	@Override
	public void setConfigLocations(final List<ConfigLocation> argLocations) {
		logger_.debug("Replacing config locations...");
		configLocations_.clear();
		addConfigLocations(argLocations);
	}

	@Override
	public void setConfigLocations(final String argLocationDescriptor) {
		setConfigLocations(ConfigLocation.decode(argLocationDescriptor));
	}

	@Override
	public void setPathFilter(final INameFilter argFilter) {
		pathFilter_ = argFilter;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Configuration Locator:");
		for (ConfigLocation configLoc : configLocations_) {
			sb.append("--");
			sb.append(configLoc);
		}
		return sb.toString();
	}


	/**
	 * Protected so subclasses can supply a different default. It is called from the constructor,
	 * so an override runs before any subclass fields are set.
	 */
	protected INameFilter createDefaultPathFilter() {
		return new EndsWithNameFilter(true, FILE_EXTENSIONS);
	}
}

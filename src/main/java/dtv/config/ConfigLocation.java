package dtv.config;

import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * An abstract representation of a location within the domain of a configuration
 * space to look for configuration-related information.
 * 
 */
public class ConfigLocation {

    /**
     * A token separating configuration locations in to be delimited
     * configuration location strings ({@value}).
     */
    public static final String CONFIG_LOCATION_SEPARATOR = ":";

    /**
     * A token signifying a configuration location to be a path to exclude
     * subpaths when identifying configuration sources ({@value}).
     */
    public static final String EXCLUDE_SUBPATH_MARKER = "-";

    /**
     * A token signifying a configuration location to be a path to include
     * subpaths when identifying configuration sources ({@value}).
     */
    public static final String INCLUDE_SUBPATH_MARKER = "+";

    /**
     * Inspects the specified configuration locations descriptor, which is
     * expected to be in the form of a colon-delimited listing of location
     * identifiers (as defined by this class), and yields a list of
     * {@link ConfigLocation} instances.
     * 
     * @param argLocations
     *            the string containing the configuration locations descriptor
     *            (e.g., "/a/b+:/a/b/c:/a:/b/a-")
     * @return the list of parsed locations.
     */
    public static List<ConfigLocation> decode(final String argLocations) {
        List<ConfigLocation> results = new ArrayList<ConfigLocation>();

        if (!StringUtils.isEmpty(argLocations)) {
            // A leading separator is added if missing; StringTokenizer ignores empty tokens, so
            // this and any "::" produce no empty locations.
            String locDescriptor = (argLocations.startsWith(CONFIG_LOCATION_SEPARATOR)
                    ? argLocations
                    : CONFIG_LOCATION_SEPARATOR + argLocations);

            StringTokenizer st = new StringTokenizer(locDescriptor,
                    CONFIG_LOCATION_SEPARATOR, false);

            while (st.hasMoreTokens()) {
                // decodeImpl always returns an instance, so every token, including one that is
                // blank after trimming, becomes a location.
                ConfigLocation location = decodeImpl(st.nextToken());

                if (location != null) {
                    results.add(location);
                }
            }
        }

        return results;
    }

    /**
     * Inspects the specified partial configuration location descriptor for
     * location markers and yields a corresponding configuration location
     * instance.
     * 
     * @param argLocation
     *            the string containing the configuration locations descriptor
     *            (e.g., "/a/b/c+" or "/this/is/a/file.txt")
     * @return a corresponding instance.
     */
    private static ConfigLocation decodeImpl(final String argLocation) {
        String location = argLocation.trim();
        // A trailing "-" or "+" marks a path; "+" also includes subpaths. For example "/a/b+" is a
        // path with subpaths, while "/a/b.xml" is a plain location.
        boolean isPath = location.endsWith(EXCLUDE_SUBPATH_MARKER) || location.endsWith(INCLUDE_SUBPATH_MARKER);

        return new ConfigLocation(location, isPath,
                isPath && (location.endsWith(INCLUDE_SUBPATH_MARKER)));
    }

    /** The location string relative to the domain of a configuration space */
    private final String name_;

    /** Whether this location represents a path */
    private final boolean isPath_;

    /** Whether this location represents a path that includes subpaths */
    private final boolean includeSubpaths_;

    /**
     * Constructs a new ConfigLocation targeting the specified locattion (e.g.,
     * configurations/custom-pack.xml).
     * 
     * @param argName
     *            the location.
     */
    public ConfigLocation(final String argName) {
        this(argName, false, false);
    }

    /**
     * Constructs a new ConfigLocation representing the specified path location
     * (e.g., example/extend).
     * 
     * @param argName
     *            the location string
     * @param argIncludeSubpaths
     *            when the location represents a location to be searched for
     *            configurations, specifies whether subpaths should be searched
     */
    public ConfigLocation(final String argName, final boolean argIncludeSubpaths) {
        this(argName, true, argIncludeSubpaths);
    }

    /** Primary constructor */
    private ConfigLocation(final String argName, final boolean argIsPath,
            final boolean argIncludeSubpaths) {
        // A null name becomes an empty one. A single leading separator and a single trailing
        // marker are removed, so ":/a/b-" becomes "/a/b".
        String name = StringUtils.nonNull(argName).trim();

        if (name.startsWith(CONFIG_LOCATION_SEPARATOR)) {
            name = name.substring(1);
        }

        if (name.endsWith(EXCLUDE_SUBPATH_MARKER) || name.endsWith(INCLUDE_SUBPATH_MARKER)) {
            name = name.substring(0, name.length() - 1);
        }

        // Paths always end in "/": "/a/b" becomes "/a/b/". Plain locations are left as they are.
        if (argIsPath && !name.endsWith("/")) {
            name += "/";
        }

        name_ = name;
        isPath_ = argIsPath;
        includeSubpaths_ = argIncludeSubpaths;
    }

    /**
     * Yields the path relative to the domain of the configuration space.
     * 
     * @return the path relative to the configuration space domain.
     */
    public String getName() {
        return name_;
    }

    /**
     * Indicates whether this location represents a subpath that should be
     * included when searching for configuration files. This method has no
     * meaning if this instance does not represent a path.
     * 
     * @return whether subpaths should be searched.
     * @see #isPath()
     */
    public boolean includeSubpaths() {
        return includeSubpaths_;
    }

    /**
     * Indicates whether this location represents a path.
     * 
     * @return whether this instance represents a path.
     */
    public boolean isPath() {
        return isPath_;
    }

    /** Equal by name, path flag and subpath flag, so a decoded location can remove an added one. */
    @Override
    public boolean equals(final Object argObj) {
        if (!(argObj instanceof ConfigLocation)) {
            return false;
        }
        ConfigLocation other = (ConfigLocation) argObj;
        return name_.equals(other.name_) && isPath_ == other.isPath_
                && includeSubpaths_ == other.includeSubpaths_;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name_, isPath_, includeSubpaths_);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");

        sb.append("name=");
        sb.append(name_);

        sb.append(";path?=");
        sb.append(isPath_);

        sb.append(";includeSubpaths?=");
        sb.append(includeSubpaths_);

        sb.append("]");

        return sb.toString();
    }
}

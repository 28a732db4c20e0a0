package dtv.config;

import dtv.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * Contains common configuration-related utility methods.
 * 
 */
public final class ConfigUtils {

    /** The logger instance */
    private static final Logger logger_ = Logger.getLogger(ConfigUtils.class);

    /**
     * Derive the value from the child configuration object with the specified
     * configuration ID
     * 
     * @param argParent
     *            the parent configuration object
     * @param argId
     *            the configuration ID of the child configuration
     * @return the value from the child configuration object
     */
    public static Object getChildValue(final IConfig<?> argParent,
            final String argId) {
        return getChildValue(argParent, argId, null);
    }

    /**
     * Derive the value from the child configuration object with the specified
     * configuration ID and cast it to the specified class
     * 
     * @param argParent
     *            the parent configuration object
     * @param argId
     *            the configuration ID of the child configuration
     * @param argValueClass
     *            the class to cast the value to
     * @return the value from the child configuration object
     */
    public static <T> T getChildValue(final IConfig<?> argParent,
            final String argId, final Class<T> argValueClass) {
        return getChildValue(argParent, argId, argValueClass, null);
    }

    /**
     * Derive the value from the child configuration object with the specified
     * configuration ID. This method is protected against ClassCastExceptions
     * and exceptions thrown by various getValue() methods and will return the
     * specified default value in case of a failure.
     * 
     * @param argParent
     *            the parent configuration object
     * @param argId
     *            the configuration ID of the child configuration
     * @param argValueClass
     *            the class to cast the value to
     * @param argDefault
     *            the value to return if no value can be derived
     * @return the value from the child configuration object
     */
    @SuppressWarnings("unchecked")
    public static <T> T getChildValue(final IConfig<?> argParent,
            final String argId, final Class<T> argValueClass, final T argDefault) {
        try {
            IConfig<?> child = argParent.getChildren().getConfig(argId);
            // A value of the wrong type throws here and yields the default; a null argValueClass
            // (the overloads without a class) leaves the cast unchecked.
            return (child == null ? argDefault : argValueClass == null ? (T) child.getSimpleValue()
                    : argValueClass.cast(child.getSimpleValue()));
        } catch (Exception ex) {
            logger_.debug(
                    "Could not derive value from config [" + argId + "].", ex);
            return argDefault;
        }
    }

    /**
     * Derive the value from the child configuration object with the specified
     * configuration ID. This method is protected against ClassCastExceptions
     * and exceptions thrown by various getValue() methods and will return the
     * specified default value in case of a failure.
     * 
     * @param argParent
     *            the parent configuration object
     * @param argId
     *            the configuration ID of the child configuration
     * @param argDefault
     *            the value to return if no value can be derived
     * @return the value from the child configuration object
     */
    public static Object getChildValue(final IConfig<?> argParent,
            final String argId, final Object argDefault) {
        try {
            // A missing child throws NullPointerException here, which is caught, so the default is
            // returned; a null value also yields the default.
            Object value = argParent.getChildren().getConfig(argId)
                    .getSimpleValue();
            return (value == null ? argDefault : value);
        } catch (Exception ex) {
            return argDefault;
        }
    }

    /**
     * Yields a hierarchical representation of the specified configuration
     * object so that it may be inspected at runtime.
     * 
     * @param argConfig
     *            the configuration to output.
     * @return the string representation.
     */
    public static final String toString(final IConfig<?> argConfig) {
        // Children start indented by 5 spaces, and each further level adds 5 more.
        return toString(argConfig, 5, new StringBuilder());
    }

    /**
     * Recursively builds and yields a hierarchical representation of the
     * specified configuration object.
     * 
     * @param argConfig
     *            the configuration to output.
     * @param argIndent
     *            the depth of the configuration object.
     * @param sb
     *            the place to store the contents.
     * @return the string representation.
     */
    private static final String toString(final IConfig<?> argConfig,
            final int argIndent, final StringBuilder sb) {
        // The whole builder is turned into a string at each level; only the outermost return value
        // is used.
        sb.append(argConfig.toString());

        for (IConfig<?> child : argConfig.getChildren().getConfigs()) {
            sb.append("\n");
            sb.append(StringUtils.fill(" ", argIndent));

            toString(child, argIndent + 5, sb);
        }

        return sb.toString();
    }

    /**
     * Prevent instantiation
     */
    private ConfigUtils() {

    }
}

/*
 * Builds config objects by looking up the descriptor's type in a map from type text to a config
 * class or class name, then creating that class through its no-argument constructor and attaching
 * the descriptor. The constructor normalizes keys (trimmed, lower case), and each lookup
 * normalizes the same way, so a type of " String " finds a key of "string".
 */
package dtv.config.impl.factory;

import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;
import dtv.config.IConfigFactory;
import dtv.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Simple implementation of {@link IConfigFactory} that uses a {@link Map} to determine an IConfig by type.
 */
public class TypeMapConfigFactory
        implements IConfigFactory {

    private static final Logger logger_ = Logger.getLogger(TypeMapConfigFactory.class);

    /**
     * Copies the caller's map with each key normalized; two keys that normalize alike, such as
     * "Int" and " int", keep only the value put last.
     */
    private static Map<Object, Object> createNormalizedConversionMap(Map<Object, Object> argMap) {
        Map<Object, Object> result = new HashMap<Object, Object>(argMap.size());

        for (Map.Entry<Object, ?> next : argMap.entrySet()) {
            result.put(normalizeType(next.getKey()), next.getValue());
        }

        return result;
    }

    private static String normalizeType(Object argType) {
        return argType.toString().trim().toLowerCase();
    }

    private final Map<Object, Object> conversionMap_;

    public TypeMapConfigFactory(Map<Object, Object> argConversionMap) {
        super();
        conversionMap_ = createNormalizedConversionMap(argConversionMap);
    }

    @Override
    public IConfig<?> createConfig(ConfigDescriptor argConfigDesc) {
        IConfig<?> configObj = null;

        // A descriptor whose type is null fails here with a NullPointerException, because
        // normalizeType calls toString on it.
        Object match = conversionMap_.get(normalizeType(argConfigDesc.getType()));

        if (match != null) {
            try {
                // A mapped value may be a Class itself or any object whose text is a fully
                // qualified class name.
                Class<?> configClass = (match instanceof Class)
                                       ? (Class<?>)match
                                       : Class.forName(match.toString());

                // The class needs an accessible no-argument constructor and must implement
                // IConfig, or the cast throws; every such failure is logged below and null is
                // returned.
                configObj = IConfig.class.cast(configClass.newInstance());
                configObj.setDescriptor(argConfigDesc);
            } catch (Exception ex) {
                logger_.error("Error creating config object from [" + argConfigDesc + "]!",
                                     ex);
            }
        } else if (!ObjectUtils.equivalent(argConfigDesc.getName(), argConfigDesc.getType())) {
            // The warning is skipped when the descriptor's name and type are equivalent; in both
            // branches the result stays null.
            logger_.warn("No config class was mapped for type ["
                                + argConfigDesc.getType()
                                + "] with ConfigDescriptor "
                                + argConfigDesc.toString());
        }

        return configObj;
    }
}

package dtv.config.impl.factory;

import dtv.config.ConfigDescriptor;
import dtv.config.IConfig;
import dtv.config.IConfigFactory;
import dtv.config.impl.obj.MapConfig;
import dtv.config.impl.obj.MapEntryConfig;
import dtv.config.impl.obj.StringConfig;

import java.util.Map;

/**
 * {@link IConfigFactory} implementation designed to create basic map-like config objects from an arbitrary
 * {@link Map}.
 */
public class SimpleMapConfigFactory
        implements IConfigFactory {

    /**
     * Read on every createConfig call, so later changes to the map appear in configs made after
     * them.
     */
    private final Map<?, ?> sourceMap_;

    /**
     * @param argSourceMap
     */
    public SimpleMapConfigFactory(Map<?, ?> argSourceMap) {
        super();
        sourceMap_ = argSourceMap;
    }

    /*
     * @see dtv.config.IConfigFactory#createConfig(dtv.config.ConfigDescriptor)
     */
    @Override
    public IConfig<?> createConfig(ConfigDescriptor argConfigDesc) {
        // Each call builds a fresh tree holding one entry child per map entry, with key text as
        // both id and name, and Key and Value children holding the key and value text.
        IConfig<?> result = new MapConfig<Object, Object>(argConfigDesc);

        for (Map.Entry<?, ?> next : sourceMap_.entrySet()) {
            // A null key or value throws NullPointerException, which aborts the whole build.
            String id = next.getKey().toString();
            String value = next.getValue().toString();

            ConfigDescriptor childDesc = new ConfigDescriptor();
            childDesc.setId(id);
            childDesc.setName(id);
            childDesc.setValue(value);

            IConfig<?> entry = new MapEntryConfig<Object, Object>(childDesc);
            entry.addChild(newStringConfig(MapEntryConfig.ChildDef.KEY, id));
            entry.addChild(newStringConfig(MapEntryConfig.ChildDef.VALUE, value));
            result.addChild(entry);
        }

        return result;
    }

    private static IConfig<?> newStringConfig(MapEntryConfig.ChildDef argDef, String argValue) {
        StringConfig config = new StringConfig(argValue);
        config.getDescriptor().setName(argDef.getDef().getConfigName());
        return config;
    }
}

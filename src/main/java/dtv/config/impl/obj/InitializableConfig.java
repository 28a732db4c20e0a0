package dtv.config.impl.obj;

import dtv.config.ConfigDefinition;
import dtv.config.ConfigUtils;
import dtv.config.impl.AbstractParentConfig;
import dtv.util.IInitializable;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Creates an object instance that implements {@link IInitializable} and initializes it with a parameter map that is
 * derived from configuration.
 * 
 * @param <K> Key type within the parameter Map.
 * @param <V> Value type within the parameter Map.
 * @param <T> Instance of {@link IInitializable}.
 */
public class InitializableConfig<K, V, T extends IInitializable<K, V>>
        extends AbstractParentConfig<T> {

    /**
     * Value of serialVersionUID is "70741653313298581"
     */
    private static final long serialVersionUID = 70741653313298581L;

    /**
     * Shared by every instance; filled once in the static block below.
     */
    private static final Collection<ConfigDefinition> childDefinitions_ = new ArrayList<ConfigDefinition>();

    /**
     * Immutable, so parameters with no Parameters child cannot be modified by initialize.
     */
    private final Map<K, V> noParams_ = Collections.emptyMap();

    private enum ChildDef {

        OBJECT(new ConfigDefinition("Object", ObjectConfig.class, false)), PARAMETERS(new ConfigDefinition("Parameters",
                                                                                                           MapConfig.class,
                                                                                                           false));

        final ConfigDefinition childDef_;

        ChildDef(ConfigDefinition argChildDef) {
            childDef_ = argChildDef;
        }

        /*
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return childDef_.getConfigName();
        }
    }

    static {
        for (ChildDef next : ChildDef.values()) {
            childDefinitions_.add(next.childDef_);
        }
    }

    /**
     * Creates a InitializableConfig
     * 
     */
    public InitializableConfig() {
        super();
    }

    @SuppressWarnings("unchecked")
    public T getInitializable() {
        String value = getDescriptor().getValue();

        // A non-empty descriptor value names the object to build; otherwise the Object child
        // supplies it.
        return StringUtils.isEmpty(value)
               ? (T)ConfigUtils.getChildValue(this, ChildDef.OBJECT.toString())
               : new ObjectConfig<T>(value).getSimpleValue();
    }

    public Map<K, V> getParameters() {
        // Yields null when the Parameters child is absent, which is replaced by the empty map.
        Map<K, V> parameters = ConfigUtils.getChildValue(this, ChildDef.PARAMETERS.toString(), Map.class);
        return parameters == null
               ? noParams_
               : parameters;
    }

    /*
     * @see dtv.config.IConfigObject#getSimpleValue()
     */
    @Override
    public T getSimpleValue() {
        // A new object is built and initialized on every call; nothing is cached.
        T initializable = getInitializable();
        // Throws NullPointerException when neither a descriptor value nor an Object child gives an
        // instance.
        initializable.initialize(getParameters());
        return initializable;
    }

    /*
     * @see dtv.config.impl.AbstractParentConfig#getChildDefinitions()
     */
    @Override
    protected Collection<ConfigDefinition> getChildDefinitions() {
        return childDefinitions_;
    }
}

/*
 * Resolves an enum constant from config. The enum class comes from the "Class" child, or failing
 * that from the "ClassName" child loaded by name; the constant name comes from the descriptor
 * value, or failing that from the "Name" child. The first resolved constant is cached, so later
 * calls skip the lookups.
 */
package dtv.config.impl.obj;

import dtv.config.ConfigDefinition;
import dtv.config.ConfigUtils;
import dtv.config.impl.AbstractParentConfig;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Config implementation representing an Enum instance.
 * 
 * @param <T>
 */
public class EnumConfig<T extends Enum<T>>
        extends AbstractParentConfig<T> {

    /**
     * Value of serialVersionUID is "6436916715860815494"
     */
    private static final long serialVersionUID = 6436916715860815494L;

    private static final Logger logger_ = Logger.getLogger(EnumConfig.class);

    /**
     * Each constant's text form is its config name, which is the key getSimpleValue uses to find
     * the matching child.
     */
    private enum ChildDef {
        CLASS(new ConfigDefinition("Class", ClassConfig.class, false)),
        CLASS_NAME(new ConfigDefinition("ClassName", StringConfig.class, false)),
        NAME(new ConfigDefinition("Name", StringConfig.class, false));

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

    private static Collection<ConfigDefinition> childDefinitions_;

    static {
        if (childDefinitions_ == null) {
            childDefinitions_ = new ArrayList<ConfigDefinition>();
        }

        // One shared collection holds all three definitions for every instance of this class.
        for (ChildDef next : ChildDef.values()) {
            childDefinitions_.add(next.childDef_);
        }
    }

    /**
     * Cache for getSimpleValue; it stays null until a lookup succeeds, and later changes to the
     * children are not reflected once it is set.
     */
    private T value_ = null;

    /**
     * Creates a EnumConfig
     * 
     */
    public EnumConfig() {
        super();
    }

    /*
     * @see dtv.config.impl.AbstractConfigObject#getSimpleValue()
     */
    @Override
    public T getSimpleValue() {
        if (value_ == null) {
            Class<T> clazz = ConfigUtils.getChildValue(this, ChildDef.CLASS.toString(), Class.class);
            if (clazz == null) {
                String className = ConfigUtils.getChildValue(this, ChildDef.CLASS_NAME.toString(), String.class);

                // A missing or unloadable class name is logged here and clazz stays null.
                try {
                    @SuppressWarnings("unchecked")
					// We assume the proper config
                    Class<T> c = (Class<T>)Class.forName(className);
                    clazz = c;
                } catch (Exception ex) {
                    logger_.error("Error deriving class from [" + className + "]!", ex);
                }
            }

            // The descriptor value takes priority, so a value of "RED" is used even when the Name
            // child holds "BLUE".
            String name = getDescriptor().getValue();
            if (StringUtils.isEmpty(name)) {
                name = ConfigUtils.getChildValue(this, ChildDef.NAME.toString(), String.class);
            }

            // Enum.valueOf throws when no constant matches the name; the exception propagates,
            // value_ stays null, and the next call tries again.
            value_ = Enum.valueOf(clazz, name);
        }

        return value_;
    }

    /*
     * @see dtv.config.impl.AbstractParentConfig#getChildDefinitions()
     */
    @Override
    protected Collection<ConfigDefinition> getChildDefinitions() {
        return childDefinitions_;
    }
}

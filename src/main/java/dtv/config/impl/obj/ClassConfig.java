package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;
import dtv.util.ObjectUtils;

/**
 * Simple {@link IConfig} implementation that returns a {@link Class} instance based on the contents of its descriptor
 * value. (In other words no child elements are used).
 * 
 * @param <T> Typed Class that this should represent.
 */
public class ClassConfig<T>
        extends AbstractChildlessConfig<Class<T>> {

    /**
     * Value of serialVersionUID is "-887874894876846147"
     */
    private static final long serialVersionUID = -887874894876846147L;


    /**
     * Creates a ClassConfig
     * 
     */
    public ClassConfig() {
        super();
    }

    /**
     * Creates a ClassConfig
     * 
     * @param argValue
     */
    public ClassConfig(Class<T> argValue) {
        // Stored by binary name, so nested classes appear as Outer$Inner.
        super(new ConfigDescriptor(argValue.getName()));
    }

    /**
     * Creates a ClassConfig
     * 
     * @param argDescriptor
     */
    public ClassConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a ClassConfig
     * 
     * @param argValue
     */
    public ClassConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.impl.AbstractChildlessConfig#getSimpleValue()
     */
    @Override
    public Class<T> getSimpleValue() {
        // Resolved from the stored name on every call.
        return ObjectUtils.getClass(getDescriptor().getValue());
    }
}

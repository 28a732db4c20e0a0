package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

/**
 * Simple {@link IConfig} implementation for obtaining and returning a {@link Boolean}.
 */
public class BooleanConfig
        extends AbstractChildlessConfig<Boolean> {


    /**
     * Value of serialVersionUID is "-7126065148447128766"
     */
    private static final long serialVersionUID = -7126065148447128766L;

    /**
     * Creates a BooleanConfig
     * 
     */
    public BooleanConfig() {
        super();
    }

    /**
     * Creates a BooleanConfig
     * 
     * @param argValue
     */
    public BooleanConfig(boolean argValue) {
        // Stores "true" or "false" as the descriptor value.
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a BooleanConfig
     * 
     * @param argValue
     */
    public BooleanConfig(Boolean argValue) {
        // A null Boolean is stored as the text "null".
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a BooleanConfig
     * 
     * @param argDescriptor
     */
    public BooleanConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a BooleanConfig
     * 
     * @param argValue
     */
    public BooleanConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.IConfigObject#getSimpleValue()
     */
    @Override
    public Boolean getSimpleValue() {
        // Only "true", in any case, gives TRUE; null or any other text gives FALSE and never
        // throws.
        return Boolean.valueOf(getDescriptor().getValue());
    }
}

package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

/**
 * Simple implementation of {@link IConfig} suitable for parsing an {@link Integer}.
 */
public class IntegerConfig
        extends AbstractChildlessConfig<Integer> {

    /**
     * Value of serialVersionUID is "3784592944696599795"
     */
    private static final long serialVersionUID = 3784592944696599795L;

    /**
     * Creates a IntegerConfig
     * 
     */
    public IntegerConfig() {
        super();
    }

    /**
     * Creates a IntegerConfig
     * 
     * @param argDescriptor
     */
    public IntegerConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a IntegerConfig
     * 
     * @param argValue
     */
    public IntegerConfig(int argValue) {
        // Stored as decimal text so it parses back to the same value.
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a IntegerConfig
     * 
     * @param argValue
     */
    public IntegerConfig(Integer argValue) {
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a IntegerConfig
     * 
     * @param argValue
     */
    public IntegerConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.IConfigObject#getSimpleValue()
     */
    @Override
    public Integer getSimpleValue() {
        // No trimming is applied, so " 5" or null throws NumberFormatException.
        return Integer.valueOf(getDescriptor().getValue());
    }
}

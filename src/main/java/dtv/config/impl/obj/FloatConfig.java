package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

/**
 * Parses the descriptor value as a float
 */
public class FloatConfig
        extends AbstractChildlessConfig<Float> {

    /**
     * Value of serialVersionUID is "-1800498851237901284"
     */
    private static final long serialVersionUID = -1800498851237901284L;

    /**
     * Creates a FloatConfig
     * 
     */
    public FloatConfig() {
        super();
    }

    /**
     * Creates a FloatConfig
     * 
     * @param argDescriptor
     */
    public FloatConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a FloatConfig
     * 
     * @param argValue
     */
    public FloatConfig(float argValue) {
        // Stored through String.valueOf so the text parses back to the same float.
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a FloatConfig
     * 
     * @param argValue
     */
    public FloatConfig(Float argValue) {
        // A null Float is stored as "null", which later fails to parse.
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a FloatConfig
     * 
     * @param argValue
     */
    public FloatConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.IConfigObject#getSimpleValue()
     */
    @Override
    public Float getSimpleValue() {
        // Null or non-numeric text throws, since no fallback is applied.
        return Float.valueOf(getDescriptor().getValue());
    }
}

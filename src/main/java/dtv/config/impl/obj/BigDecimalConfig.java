package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;

import java.math.BigDecimal;

/**
 * Simple {@link IConfig} implementation for obtaining and returning a {@link BigDecimal}.
 */
public class BigDecimalConfig
        extends AbstractChildlessConfig<BigDecimal> {

    /**
     * Value of serialVersionUID is "4358505715156596357"
     */
    private static final long serialVersionUID = 4358505715156596357L;


    /**
     * Creates a BigDecimalConfig
     * 
     */
    public BigDecimalConfig() {
        super();
    }

    /**
     * Creates a BigDecimalConfig
     * 
     * @param argValue
     */
    public BigDecimalConfig(BigDecimal argValue) {
        super(new ConfigDescriptor(String.valueOf(argValue)));
    }

    /**
     * Creates a BigDecimalConfig
     * 
     * @param argDescriptor
     */
    public BigDecimalConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a BigDecimalConfig
     * 
     * @param argValue
     */
    public BigDecimalConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.impl.AbstractChildlessConfig#getSimpleValue()
     */
    @Override
    public BigDecimal getSimpleValue() {
        // Parsed in the locale-independent form that the constructor writes; empty text gives zero.
        String value = getDescriptor().getValue();
        return StringUtils.isEmpty(value) ? NumberUtils.ZERO : new BigDecimal(value);
    }
}

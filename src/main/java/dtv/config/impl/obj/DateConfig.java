package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;
import dtv.util.DateUtils;

import java.util.Date;

/**
 * Parsed date string
 */
public class DateConfig
        extends AbstractChildlessConfig<Date> {

    /**
     * Value of serialVersionUID is "-3720912966141290997"
     */
    private static final long serialVersionUID = -3720912966141290997L;

    /**
     * Creates a DateConfig
     * 
     */
    public DateConfig() {
        super();
    }

    /**
     * Creates a DateConfig
     * 
     * @param argDescriptor
     */
    public DateConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a DateConfig
     * 
     * @param argValue
     */
    public DateConfig(Date argValue) {
        // Written with DateUtils.format so that getSimpleValue can parse it back with
        // DateUtils.parseDate.
        super(new ConfigDescriptor(DateUtils.format(argValue)));
    }

    /**
     * Creates a DateConfig
     * 
     * @param argValue
     */
    public DateConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.IConfigObject#getSimpleValue()
     */
    @Override
    public Date getSimpleValue() {
        // Parsed again on every call, so each caller gets its own Date instance.
        return DateUtils.parseDate(getDescriptor().getValue());
    }
}

package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.util.NumberEncoding;

import org.apache.log4j.Logger;

/**
 * Encoded long value
 */
public class EncodedLongConfig
        extends LongConfig {

    /**
     * Value of serialVersionUID is "8715856852738356383"
     */
	private static final long serialVersionUID = 8715856852738356383L;

	private static final Logger logger_ = Logger.getLogger(EncodedLongConfig.class);
	
	/** Creates a EncodedLongConfig  */
	public EncodedLongConfig() {
		super();
	}
	
	/** Creates a EncodedLongConfig @param argDescriptor */
	public EncodedLongConfig(ConfigDescriptor argDescriptor) {
		super(argDescriptor);
	}
	
	/** Creates a EncodedLongConfig @param argValue */
	public EncodedLongConfig(String argValue) {
		super(argValue);
	}
	
	/* (non-Javadoc)
	 * @see dtv.config.IConfigObject#getSimpleValue()
	 */
	@Override
	public Long getSimpleValue() {
		Long retVal = null;
		
		// A null value skips decoding and returns null without a warning.
		String encodedValue = getDescriptor().getValue();
		if(encodedValue != null) {
			try {
				// Any decode failure is logged and yields null rather than an exception.
				retVal = new Long(NumberEncoding.decodeLong(encodedValue));
			} catch (Exception ex) {
				logger_.warn(encodedValue + " cannot be decoded into a Long! ("+ this + ")", ex);
			}
		}
		
		return retVal;
	}
}

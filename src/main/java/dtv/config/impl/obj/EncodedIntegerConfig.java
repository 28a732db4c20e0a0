/*
 * Reads the descriptor value as encoded text, decodes it with NumberEncoding.decodeLong and
 * narrows the result to an int. Missing or undecodable values yield null rather than an exception.
 */
package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.util.NumberEncoding;

import org.apache.log4j.Logger;

/**
 * Encoded integer value
 */
public class EncodedIntegerConfig
        extends IntegerConfig {

    /**
     * Value of serialVersionUID is "568533728542747455"
     */
	private static final long serialVersionUID = 568533728542747455L;
	private static final Logger logger_ = Logger.getLogger(EncodedIntegerConfig.class);

	/** Creates a EncodedIntegerConfig  */
	public EncodedIntegerConfig() {
		super();
	}
	
	/** Creates a EncodedIntegerConfig @param argDescriptor */
	public EncodedIntegerConfig(ConfigDescriptor argDescriptor) {
		super(argDescriptor);
	}
	
	/** Creates a EncodedIntegerConfig @param argValue */
	public EncodedIntegerConfig(String argValue) {
		super(argValue);
	}
	
	/* (non-Javadoc)
	 * @see dtv.config.IConfigObject#getSimpleValue()
	 */
	@Override
	public Integer getSimpleValue() {
		Integer retVal = null;
		
		String encodedValue = getDescriptor().getValue();
		if(encodedValue != null) {
			try {
				// The cast keeps only the low 32 bits, so a decoded value of 4294967301 (2^32 + 5)
				// becomes 5.
				retVal = new Integer((int)NumberEncoding.decodeLong(encodedValue));
			} catch (Exception ex) {
				// Any decoding failure is logged and swallowed, leaving the result null.
				logger_.warn(encodedValue + " cannot be decoded into an Integer! ("+ this + ")", ex);
			}
		}
		
		return retVal;
	}
}

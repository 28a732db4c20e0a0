package dtv.util.password;

import dtv.util.password.env.BasicPasswordAlgorithm;

import org.apache.commons.lang.StringUtils;

/**
 * The expected password is computed from the user name by BasicPasswordAlgorithm rather than
 * looked up.
 */
public class DtvStandardAuthenticator implements IClientAuthenticator {
    
    private static final String DEFAULT_USER_NAME = "XSTORE";
    
    /**
     * Computes the password for the user name with the basic password algorithm.
     * @param argUserName
     * @see dtv.util.password.IClientAuthenticator#getPassword(String)
     */
    @Override
    public String getPassword(String argUserName) {
        // A new algorithm instance is made per call, with null as the second argument.
        return new BasicPasswordAlgorithm().computePassword(argUserName, null);
    }
    /**
     * Returns the default user name.
     * @see dtv.util.password.IClientAuthenticator#getUserName()
     */
    @Override
    public String getUserName() {
        return DEFAULT_USER_NAME;
    }
    /**
     * Validates the user name and the password of the credentials.
     * @param argCredentials
     * @return true if the credentials are present and valid
     * @see dtv.util.password.IClientAuthenticator#validateCredentials(IUserCredentials)
     */
    @Override
    public boolean validateCredentials(IUserCredentials argCredentials) {
        // Null credentials fail without calling either check, and the password is checked only
        // once the user name passes.
        return (argCredentials != null && validateUserName(argCredentials) && 
                validatePassword(argCredentials));
    }
    
    /**
     * Does nothing by default.
     * @param argCredentials
     * @return true (always)
     */
    protected boolean validateUserName(IUserCredentials argCredentials) {
        return true;
    }
    
    /**
     * This is just a string comparison of the stored password and getPassword. Note that trimming
     * is not done.  Subclasses are expected to override as appropriate.
     * @param argCredentials
     * @return true if the passwords match.
     */
    protected boolean validatePassword(IUserCredentials argCredentials) {
        String authPassword = getPassword(argCredentials.getUserName());
        String comparePassword = argCredentials.getPassword();
        
        // defaultString maps null to "", so a null expected password matches a null or empty
        // supplied one.
        return StringUtils.defaultString(authPassword)
                .equals(StringUtils.defaultString(comparePassword));
    }
    
}

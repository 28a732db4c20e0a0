package dtv.util.password;

/**
 * Authenticates clients by user name and password.
 */
public interface IClientAuthenticator {
    
    /**
     * Returns the password expected for the given user name.
     */
    String getPassword(String argUserName);
    
    /**
     *  @return String (required)
     */
    String getUserName();
    
    /**
     * Returns whether the given credentials are accepted.
     */
    boolean validateCredentials(IUserCredentials argCredentials);

}

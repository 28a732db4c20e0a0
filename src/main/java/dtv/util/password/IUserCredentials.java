/*
 * Gives read access to a user name and its password.
 */
package dtv.util.password;

public interface IUserCredentials {
    
    String getPassword();
    
    String getUserName();

}

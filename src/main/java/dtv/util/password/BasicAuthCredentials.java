/*
 * Decodes a Base64 user:password string once, at construction, into a fixed user name and
 * password.
 */
package dtv.util.password;

import dtv.util.Base64;

public class BasicAuthCredentials implements IUserCredentials {
    
    private static final String SEPARATOR = ":";

    private final String _userName;
    private final String _password;
    
    public BasicAuthCredentials(String argEncodedCredentials) {
        byte[] unencoded = Base64.base64ToByteArray(argEncodedCredentials);
        String unencodedString = new String(unencoded);
        // Splits at the first colon, so "ann:a:b" yields user "ann" and password "a:b"; with no
        // colon, substring(0, -1) throws.
        int separatorIndex = unencodedString.indexOf(SEPARATOR);
        _userName = unencodedString.substring(0, separatorIndex);
        _password = unencodedString.substring(separatorIndex + 1);
    }
    
    @Override
    public String getPassword() {
        return _password;
    }
    
    @Override
    public String getUserName() {
        return _userName;
    }
    
}

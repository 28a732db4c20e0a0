/*
 * Declares the decrypting side: raw bytes or a slice, Base64 text to a string or bytes, the cipher
 * name, and reading a lock box back into an object; DtvDecrypter implements it, wrapping failures
 * of its lock-box reader in IOException.
 */
package dtv.util.crypto;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface IDtvDecrypter {

    public byte[] decrypt( final byte[] argEncrypted ) throws BadPaddingException, IllegalBlockSizeException, IllegalStateException, SecretKeyCipherStoreException;

    public byte[] decrypt( final byte[] argEncrypted , final int start , final int len ) throws BadPaddingException, IllegalBlockSizeException, IllegalStateException, SecretKeyCipherStoreException;

    public String decrypt(String argEncodedEncrypted);

    public byte[] decryptToBytes(String argEncodedEncrypted);

    public String getCipherName();

    public Object getLockBoxContents(SerialLockBox argLockBox) throws IOException, ClassNotFoundException;
}

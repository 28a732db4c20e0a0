package dtv.util.crypto;

import java.io.Serializable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Encrypts for one named cipher set; the WithAll forms produce one result per usable cipher,
 * skipping any that fail.
 */
public interface IDtvEncrypter {

    public byte[] encrypt(byte[] argPlainText) throws BadPaddingException, IllegalBlockSizeException, IllegalStateException, SecretKeyCipherStoreException;

    /**
     * The String forms report failure as null instead of throwing.
     */
    public String encrypt(String argPlainText);

    public String encryptToString(byte[] argPlainText);

    public String[] encryptToStringWithAll(byte[] argPlainText);

    public byte[][] encryptWithAll(byte[] argPlainText);

    public String[] encryptWithAll(String argPlainText);

    public CipherHealth getCipherHealth();

    public String getCipherName();

    /**
     * Returns null when the contents cannot be serialized or encrypted; null contents give a lock
     * box with null bytes.
     */
    public SerialLockBox getLockBox(Serializable argContents);
}

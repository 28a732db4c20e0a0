/*
 * Turns encrypted bytes, Base64 text and serialized lock boxes back into plain data with a cipher
 * set loaded once, in decrypt mode, when the instance is built. Every path ends in the byte-slice
 * decrypt, which calls doFinal on that set; the string methods layer Base64 decoding and UTF-8
 * decoding on top and return null on failure, while the lock-box reader also deserializes the
 * result.
 */
package dtv.util.crypto;

import dtv.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;

/**
 * Decrypts data, Base64 strings and serialized lock boxes with the stored cipher set of the given
 * cipher name.
 */
public final class DtvDecrypter implements IDtvDecrypter {

    private static final Logger logger_ = Logger.getLogger(DtvDecrypter.class);

    /**
     * Passes null for both customer id and key store and goes through the String-based
     * constructor.
     */
    public static IDtvDecrypter getInstance(String argCipherName)
            throws SecretKeyCipherStoreException {
        return getInstance(null, null, argCipherName);
    }

    public static IDtvDecrypter getInstance(String argCustomerId, String argKeyStore,
            String argCipherName) throws SecretKeyCipherStoreException {
        return new DtvDecrypter(argCustomerId, argKeyStore, argCipherName);
    }

    /**
     * Same as the String overload, but takes the key store as a File and so reaches the File-based
     * constructor.
     */
    public static IDtvDecrypter getInstanceFromDir(String argCustomerId, File argKeyStore,
            String argCipherName) throws SecretKeyCipherStoreException {
        return new DtvDecrypter(argCustomerId, argKeyStore, argCipherName);
    }

    private final String cipherName_;

    /**
     * Fixed for the life of the instance, so every call decrypts with the same set.
     */
    private final DtvCipherSet dcipher_;

    private DtvDecrypter(String argCustomerId, File argKeyStore, String argCipherName)
            throws SecretKeyCipherStoreException {
        cipherName_ = argCipherName;
        dcipher_ = SecretKeyCipherManager.getInstance().loadStoredCiphers(argCustomerId,argKeyStore,
                cipherName_, Cipher.DECRYPT_MODE);
    }

    private DtvDecrypter(String argCustomerId, String argKeyStore, String argCipherName)
            throws SecretKeyCipherStoreException {
        cipherName_ = argCipherName;
        dcipher_ = SecretKeyCipherManager.getInstance().loadStoredCiphers(argCustomerId,argKeyStore,
                cipherName_, Cipher.DECRYPT_MODE);
    }

    @Override
    public byte[] decrypt(byte[] argEncrypted) throws BadPaddingException,
            IllegalBlockSizeException, IllegalStateException, SecretKeyCipherStoreException {
        // A null array fails here with a NullPointerException before any decryption is tried.
        return decrypt(argEncrypted, 0, argEncrypted.length);
    }

    @Override
    public byte[] decrypt(byte[] argEncrypted, int start, int len) throws BadPaddingException,
            IllegalBlockSizeException, IllegalStateException, SecretKeyCipherStoreException {
        // The whole slice is decrypted in one doFinal call, so start and len must cover complete
        // ciphertext, or padding and block-size errors follow.
        return dcipher_.doFinal(argEncrypted, start, len);
    }

    @Override
    public String decrypt(String argEncodedEncrypted) {
        try {
            byte[] plainText = decryptToBytes(argEncodedEncrypted);
            if (plainText == null) {
                return null;
            }
            // Plain text is read back as UTF-8, the same charset the encrypting side uses to
            // encode strings.
            return new String(plainText,"UTF8");
        } catch (UnsupportedEncodingException ex) {
            logger_.error("CAUGHT EXCEPTION",ex);
            return null;
        }
    }
    
    @Override
    public byte[] decryptToBytes(String argEncodedEncrypted) {
        try {
            // Every failure, including text that is not Base64 and bad padding from a wrong key,
            // is logged and turned into null, so callers cannot tell the cause apart.
            return decrypt(Base64.base64ToByteArray(argEncodedEncrypted));
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION",ex);
            return null;
        }
    }

    @Override
    public String getCipherName() {
        return cipherName_;
    }

    @Override
    public Object getLockBoxContents(SerialLockBox argLockBox) throws IOException {
        final byte[] encryptedBytes = argLockBox.getBytes();
        // A lock box built from null contents holds null bytes and reads back as null.
        if (encryptedBytes == null) {
            return null;
        }
        Object result;
        try {
            // Decryption and deserialization share one try block, so a decrypt failure and a bad
            // object stream both reach the same handler below.
            byte[] decryptedBytes = decrypt(encryptedBytes);
            ByteArrayInputStream in = new ByteArrayInputStream(decryptedBytes);
            ObjectInputStream ois = new ObjectInputStream(in);
            result = ois.readObject();
        } catch (Exception ex) {
            // IOExceptions from the object stream are rethrown unchanged so callers keep the
            // original type.
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
            // Anything else, such as a bad padding or an unknown class during readObject, is
            // wrapped with the original as its cause, so this method only ever throws IOException.
            final IOException ioex = new IOException();
            ioex.initCause(ex);
            throw ioex;
        }

        return result;
    }

}

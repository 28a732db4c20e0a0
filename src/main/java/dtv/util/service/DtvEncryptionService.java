/*
 * Encrypts strings to bytes and decrypts bytes back to strings, using cipher sets that
 * SecretKeyCipherManager loads by stored cipher name and an optional customer id. Each direction's
 * cipher set is loaded on first use and then kept in a field, so later calls reuse it. Text is
 * encoded and decoded as UTF-8, and failures are logged and returned as null rather than thrown.
 */
package dtv.util.service;

import dtv.util.crypto.DtvCipherSet;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.crypto.SecretKeyCipherStoreException;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;

@SuppressWarnings("javadoc")
public class DtvEncryptionService
        implements IEncryptionService {

    private static final Logger logger_ = Logger.getLogger(DtvEncryptionService.class);

    private final String customerId_;
    private final String cipherName_;
    /**
     * Each is null until the first encrypt or decrypt call loads it, and each holds only the
     * ciphers for its own mode.
     */
    private DtvCipherSet ecipher_, dcipher_;

    public DtvEncryptionService(String argStoredCipherName) {
        // The customer id is null for this form.
        this(null, argStoredCipherName);
    }

    public DtvEncryptionService(String argCustomerId, String argStoredCipherName) {
        customerId_ = argCustomerId;
        cipherName_ = argStoredCipherName;
    }

    /*
     * (non-Javadoc)
     * @see dtv.util.service.IEncryptionService#decrypt(byte[])
     */

    @Override
    public String decrypt(final byte[] encryptedValue) {
        try {
            // Cipher-store failures raised by getDecrypter are IOExceptions, so they are caught and
            // logged below like the rest.
            return new String(getDecrypter().doFinal(encryptedValue), "UTF8");
        } catch (final BadPaddingException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        } catch (final IllegalBlockSizeException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        } catch (final IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        // Reached only after one of the exceptions above was logged, so callers must treat null as
        // failure.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see dtv.util.service.IEncryptionService#encrypt(java.lang.String)
     */

    @Override
    public byte[] encrypt(final String argValue) {
        if (argValue == null) {
            // A null value returns null before any cipher is loaded.
            return null;
        }

        try {
            return getEncrypter().doFinal(argValue.getBytes("UTF8"));
        } catch (final Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see dtv.util.service.IPersistentFieldService#getServiceId()
     */

    @Override
    public String getServiceId() {
        // The service id is the stored cipher name given to the constructor.
        return cipherName_;
    }

    private DtvCipherSet getDecrypter()
            throws SecretKeyCipherStoreException {
        if (dcipher_ == null) {
            SecretKeyCipherManager manager = SecretKeyCipherManager.getInstance();
            // The cast chooses the loadStoredCiphers overload whose second parameter is a String.
            dcipher_ = manager.loadStoredCiphers(customerId_, (String) null, cipherName_,
                    Cipher.DECRYPT_MODE);
        }
        return dcipher_;
    }

    private DtvCipherSet getEncrypter()
            throws SecretKeyCipherStoreException {
        if (ecipher_ == null) {
            SecretKeyCipherManager manager = SecretKeyCipherManager.getInstance();
            // Same lookup as getDecrypter, but in ENCRYPT_MODE and cached in its own field.
            ecipher_ = manager.loadStoredCiphers(customerId_, (String) null, cipherName_,
                    Cipher.ENCRYPT_MODE);

        }
        return ecipher_;
    }

}

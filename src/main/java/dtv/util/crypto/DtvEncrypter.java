/*
 * Encrypts bytes, strings and serializable objects with a cipher set that is loaded once, in
 * encrypt mode, when the instance is built. Single-result methods go through encrypt(byte[]),
 * which calls doFinal on that set; the string forms encode text as UTF-8 and wrap the output in
 * Base64. The "WithAll" methods instead loop over every usable cipher in the set by index, so one
 * input can be encrypted under each key at once. Most non-raw methods log failures and return null
 * or a shorter array rather than throwing, and getLockBox packs serialized, encrypted bytes
 * together with the cipher name.
 */
package dtv.util.crypto;

import dtv.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;

public final class DtvEncrypter implements IDtvEncrypter {

    public static IDtvEncrypter getInstance(String argCipherName)
            throws SecretKeyCipherStoreException {
        // Passes null for both customer id and key store and goes through the String-based
        // constructor.
        return getInstance(null, null, argCipherName);
    }

    public static IDtvEncrypter getInstance(String argCustomerId, String argKeyStore,
            String argCipherName) throws SecretKeyCipherStoreException {
        return new DtvEncrypter(argCustomerId,argKeyStore, argCipherName);
    }

    public static IDtvEncrypter getInstanceFromDir(String argCustomerId, File argKeyStore,
                                                   String argCipherName)
        throws SecretKeyCipherStoreException {
       return new DtvEncrypter(argCustomerId, argKeyStore, argCipherName);
   }

    private final String cipherName_;

    /**
     * Fixed for the life of the instance; getCipherHealth reports on this same set.
     */
    private final DtvCipherSet ecipher_;

    /**
     * Constructor - load encrypting cipher keys from the cipher set store
     *
     * @param argCustomerId the customer id of the store
     * @param argKeyStore the File pointing to the secret key cipher store
     * @param argCipherName the specific cipher name to use
     */
    private DtvEncrypter(String argCustomerId, File argKeyStore, String argCipherName)
            throws SecretKeyCipherStoreException {
        cipherName_ = argCipherName;
        ecipher_ = SecretKeyCipherManager.getInstance().loadStoredCiphers(argCustomerId,argKeyStore,
                cipherName_, Cipher.ENCRYPT_MODE);
    }

    /**
     * Constructor - load encrypting cipher keys from the cipher set store
     *
     * @param argCustomerId the customer id of the store
     * @param argKeyStore the location of the secret key cipher store
     * @param argCipherName the specific cipher name to use
     */
    private DtvEncrypter(String argCustomerId, String argKeyStore, String argCipherName)
            throws SecretKeyCipherStoreException {
        cipherName_ = argCipherName;
        ecipher_ = SecretKeyCipherManager.getInstance().loadStoredCiphers(argCustomerId,argKeyStore,
                cipherName_, Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] encrypt(byte[] argPlainText) throws BadPaddingException,
            IllegalBlockSizeException, IllegalStateException, SecretKeyCipherStoreException {
        // Unlike the other encrypt forms, this one lets cipher exceptions reach the caller.
        return ecipher_.doFinal(argPlainText);
    }

    @Override
    public String encrypt(String argPlainText) {
        if (argPlainText == null) {
            return null;
        }
        try {
            // UTF-8 is the charset the decrypting side decodes with, so the text survives a round
            // trip.
            return encryptToString(argPlainText.getBytes("UTF8"));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(getClass()).error("CAUGHT EXCEPTION",ex);
            return null;
        }
    }

    @Override
    public String encryptToString(byte[] argPlainText) {
        try {
            // Any failure here, including a null argument, is logged and becomes null.
            return Base64.byteArrayToBase64(encrypt(argPlainText));
        } catch (Exception ex) {
            Logger.getLogger(getClass()).error("CAUGHT EXCEPTION",ex);
            return null;
        }
    }

    @Override
    public String[] encryptToStringWithAll(byte[] argPlainText) {
        List<String> results = new ArrayList<String>();
        // A failure for one index is logged and skipped, so the array can be shorter than the
        // usable count and its positions need not match cipher indexes: with three usable ciphers
        // and index 1 failing, the result holds two strings, from indexes 0 and 2.
        for (int i=0;i<ecipher_.getUsableCount();i++) {
            try {
                // A null argument throws a NullPointerException here, inside the try, so every
                // iteration is logged and an empty array comes back.
                byte[] enc = ecipher_.encrypt(i,
                                              argPlainText,
                                              0,
                                              argPlainText.length);
                results.add( Base64.byteArrayToBase64(enc) );
            } catch ( Exception ex ) {
                Logger.getLogger(getClass()).error("CAUGHT EXCEPTION",ex);
            }
        }
        return results.toArray(new String[results.size()]);
    }

    @Override
    public byte[][] encryptWithAll(byte[] argPlainText) {
        List<byte[]> results = new ArrayList<byte[]>();
        // Same skip-on-failure rule as encryptToStringWithAll, giving raw ciphertext instead of
        // Base64.
        for (int i=0;i<ecipher_.getUsableCount();i++) {
            try {
                results.add(  ecipher_.encrypt(i,
                                               argPlainText,
                                               0,
                                               argPlainText.length) );
            } catch (Exception ex) {
                Logger.getLogger(getClass()).error("CAUGHT EXCEPTION",ex);
            }
        }
        return results.toArray(new byte[results.size()][]);
    }

    @Override
    public String[] encryptWithAll(String argPlainText) {
        // Null input yields an empty array rather than null, matching the result when every cipher
        // fails.
        if (argPlainText == null) {
            return new String[0];
        }
        byte[] utf8;
        try {
            // Encoding is done once before the loop so every cipher encrypts the same bytes.
            utf8 = argPlainText.getBytes("UTF8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(getClass()).error("CAUGHT EXCEPTION",ex);
            return new String[0];
        }
        List<String> results = new ArrayList<String>();
        for (int i=0;i<ecipher_.getUsableCount();i++) {
            try {
                byte[] enc = ecipher_.encrypt(i,
                                              utf8,
                                              0,
                                              utf8.length);
                results.add( Base64.byteArrayToBase64(enc) );
            } catch (Exception ex) {
                Logger.getLogger(getClass()).error("CAUGHT EXCEPTION",ex);
            }
        }

        return results.toArray(new String[results.size()]);
    }

    @Override
    public CipherHealth getCipherHealth() {
        return ecipher_.getCipherHealth();
    }

    @Override
    public String getCipherName() {
        return cipherName_;
    }

    @Override
    public SerialLockBox getLockBox(Serializable argContents) {
        byte[] encryptedContents = null;
        // Null contents skip serialization and leave encryptedContents null.
        if (argContents != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(argContents);
                // The object is serialized to bytes first and then encrypted in one doFinal call
                // through encrypt(byte[]).
                encryptedContents = encrypt(baos.toByteArray());
            } catch (Throwable ex) {
                Logger.getLogger(getClass()).error("CAUGHT EXCEPTION getting receipt bytes",ex);
                return null;
            }
        }
        // The cipher name travels with the bytes in the lock box.
        return new SerialLockBox(encryptedContents, cipherName_);
    }

}

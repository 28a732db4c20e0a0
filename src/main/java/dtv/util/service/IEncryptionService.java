/*
 * Defines a persistent-field service that encrypts strings to bytes and decrypts them back.
 */
package dtv.util.service;

@SuppressWarnings("javadoc")
public interface IEncryptionService
        extends IPersistentFieldService {

    public static final String CREDIT_CARD_ENCRYPTOR = "ccenc";

    String decrypt(byte[] encryptedValue);

    byte[] encrypt(String argValue);

}

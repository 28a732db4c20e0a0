/*
 * Implements IDtvEncrypter as a sink that discards its input. Every encrypt variant returns an
 * empty array or an empty string whatever the plain text is. Cipher health is reported as NONE and
 * the cipher name as null.
 */
package dtv.util.crypto;

import java.io.Serializable;

/**
 * This encrypter simply returns empty byte and String arrays.
 */
public class BlackHoleEncrypter implements IDtvEncrypter {

    @Override
    public byte[] encrypt(byte[] argPlainText) {
        return new byte[0];
    }

    @Override
    public String encrypt(String argPlainText) {
        return "";
    }

    @Override
    public String encryptToString(byte[] argPlainText) {
        return "";
    }

    @Override
    public String[] encryptToStringWithAll(byte[] argPlainText) {
        return new String[0];
    }

    @Override
    public byte[][] encryptWithAll(byte[] argPlainText) {
        return new byte[0][0];
    }

    @Override
    public String[] encryptWithAll(String argPlainText) {
        return new String[0];
    }

    @Override
    public CipherHealth getCipherHealth() {
        return CipherHealth.NONE;
    }

    @Override
    public String getCipherName() {
        return null;
    }

    @Override
    public SerialLockBox getLockBox(Serializable argContents) {
        // The lock box gets null for both constructor arguments, and argContents is not passed on,
        // so callers receive an object but nothing of what they handed in.
        return new SerialLockBox(null, null);
    }

}

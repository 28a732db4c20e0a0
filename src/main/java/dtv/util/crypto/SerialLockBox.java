package dtv.util.crypto;

import java.io.Serializable;

/**
 * Carries a serialized object encrypted by an {@link IDtvEncrypter}, with the name of the cipher
 * that encrypted it. The bytes are null when there was nothing to encrypt.
 */
public class SerialLockBox implements Serializable {
  /**
   * Fixed, so boxes serialized by one build stay readable by another while the fields remain
   * compatible.
   */
  private static final long serialVersionUID = 1L;

  private final byte[] bytes_;
  private final String cipherName_;

  /**
   * @param argEncryptedBytes the encrypted serialized object, or null
   * @param argCipherName the name of the cipher that encrypted it, or null
   */
  public SerialLockBox(byte[] argEncryptedBytes, String argCipherName) {
    // The array is stored as given, so later changes by the caller show through getBytes.
    bytes_ = argEncryptedBytes;
    cipherName_ = argCipherName;
  }

  /**
   * @return the encrypted bytes, or null
   */
  public byte[] getBytes() {
    return bytes_;
  }
}

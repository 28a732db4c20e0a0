package dtv.util.crypto;

import java.io.File;
import java.util.Date;

/**
 * Exports generated keys to a file in the key store. Nothing turns the export on, so it is always
 * disabled and never writes key material.
 */
class ExportEncrypter {
  private final File dest_;

  /**
   * @param argDest the file the keys would be exported to
   */
  ExportEncrypter(File argDest) {
    dest_ = argDest;
  }

  /**
   * @return false: key export is never enabled
   */
  boolean isEnabled() {
    // Callers check this first, since export always throws.
    return false;
  }

  /**
   * Refuses: key export is not enabled.
   */
  void export(String argCipherName, String argAlgorithm, byte[] argKeyData, byte[] argIv, Date argEffectiveDate,
      Date argExpirationDate, String argMd5) {
    // Throws IllegalStateException before touching the destination or any key data.
    throw new IllegalStateException("key export to " + dest_ + " is not enabled");
  }
}

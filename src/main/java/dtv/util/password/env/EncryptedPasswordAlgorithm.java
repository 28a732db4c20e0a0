package dtv.util.password.env;

import dtv.util.ArrayUtils;
import dtv.util.ByteUtils;
import dtv.util.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 * Decorator that decrypts the qualifier before handing it to a password algorithm. For an explanation on
 * basic passwords (and the default algorithm) see {@link BasicPasswordAlgorithm}. For an explanation on
 * supported math expression syntax see {@link MathexPasswordAlgorithm}.
 * 
 * <p>
 * If the decrypted qualifier identifies the {@link BasicPasswordAlgorithm basic algorithm}, that algorithm
 * is used; otherwise the delegate given to the constructor is used.
 * </p>
 * 
 * @see #computePassword(String, String)
 */
public class EncryptedPasswordAlgorithm
    implements IPasswordAlgorithm {
  /**
   * Member logger
   */
  private static final Logger _logger = Logger.getLogger(EncryptedPasswordAlgorithm.class);

  /**
   * Member basic algorithm used for older generation passwords
   */
  private static final IPasswordAlgorithm _basicDelegate = new BasicPasswordAlgorithm();

  /**
   * Default crypter shared by all instances
   */
  private static final Crypter _defaultCrypter = new Crypter();

  /**
   * Member algorithm to use where appropriate
   */
  private final IPasswordAlgorithm _delegate;

  /**
   * Member crypter used for decrypting information in {@link #computePassword(String, String)}
   */
  private final Crypter _crypter;

  /**
   * Member constructor to delegate responsibility to another algorithm
   * @param argDelegate a non-<code>null</code> delegate instance
   */
  public EncryptedPasswordAlgorithm(IPasswordAlgorithm argDelegate) {
    // createCrypter() is called from the constructor, so an override runs before any subclass
    // fields are set and must not depend on them.
    _delegate = argDelegate;
    _crypter = createCrypter();
  }

  /**
   * {@inheritDoc} The qualifier is decrypted using the user name as seed and then passed to the selected
   * delegate algorithm.
   */
  @Override
  public String computePassword(String argUserName, String argQualifier) {
    // The user name is resolved first because it is the seed for the qualifier's key.
    final String userName = decryptUserName(argUserName);
    final String qualifier = decryptQualifier(argQualifier, userName);
    // A failed decryption yields an empty qualifier, and an empty qualifier selects the basic
    // algorithm.
    final IPasswordAlgorithm delegate = getDelegateAlgorithm(userName, qualifier);
    return delegate.computePassword(userName, qualifier);
  }

  /**
   * Returns a crypter used for {@link Crypter decrypting} data.
   * @return a valid crypter
   */
  protected Crypter createCrypter() {
    // Crypter has no fields, so one shared instance serves every algorithm.
    return _defaultCrypter;
  }

  /**
   * Decrypts and returns the qualifier.
   * @param argQualifier a hex encoded encrypted String
   * @param argUserName a valid String used as seed
   * @return a non-<code>null</code> String (empty if decryption failed)
   * @see #decryptUserName(String)
   */
  protected String decryptQualifier(String argQualifier, String argUserName) {
    return _crypter.decrypt(argQualifier, argUserName);
  }

  /**
   * Returns the user name. By default it is returned unchanged.
   * @param argUserName a String
   * @return the user name
   * @see #decryptQualifier(String, String)
   */
  protected String decryptUserName(String argUserName) {
    return argUserName;
  }

  /**
   * Returns the delegate based on the actual user name and currently decrypted qualifier.
   * @param argUserName a valid String
   * @param argQualifier a non-<code>null</code> String
   * @return a delegate
   */
  protected IPasswordAlgorithm getDelegateAlgorithm(String argUserName, String argQualifier) {
    // The basic delegate is a single static instance shared by every object of this class.
    return BasicPasswordAlgorithm.identifiesMe(argQualifier) ? _basicDelegate : _delegate;
  }

  /**
   * Protected static nested class for delegating AES cryptographic functions. Depends on
   * {@link StringUtils}, {@link ArrayUtils} and {@link ByteUtils}.
   */
  protected static class Crypter {
    /**
     * Returns a character string derived from a hexadecimal digit string, one character per byte.
     * @param argHexString a valid hexadecimal digit String
     * @return a non-<code>null</code> character String
     */
    protected static String toCharacterString(String argHexString) {
      // The loop runs while i <= length - 2, so a trailing odd digit is ignored. For example,
      // "4142" becomes "AB" and "414" becomes "A".
      final StringBuilder sb = new StringBuilder(argHexString.length() / 2);
      for (int i = 0; i < argHexString.length() - 2 + 1; i += 2) {
        final String hex = argHexString.substring(i, i + 2);
        sb.append((char) Integer.parseInt(hex, 16));
      }
      return sb.toString();
    }

    /**
     * Returns a hexadecimal string of the low byte of each character of the argument.
     * @param argCharString a String
     * @return a non-<code>null</code> hex String
     */
    protected static String toHexString(String argCharString) {
      final StringBuilder hexString = new StringBuilder();
      final int n = argCharString.length();
      for (int i = 0; i < n; i++) {
        final int currentChar = argCharString.charAt(i);
        // Only the low byte is kept, so characters above U+00FF lose their high byte. Padding
        // keeps two digits per character, for example '\n' becomes "0a".
        String hexPair = Integer.toHexString(currentChar & 0xFF);
        hexPair = StringUtils.leftPadZeros(hexPair, 2);
        hexString.append(hexPair);
      }
      return hexString.toString();
    }

    /**
     * Returns an instance of the cipher based on the seed information.
     * @param argSeedInfo a valid String representing the seed
     * @param argDecrypt <code>false</code> to produce an encrypting cipher
     * @return a non-<code>null</code> data cipher
     * @throws Exception if things go wrong
     */
    protected Cipher createCipher(String argSeedInfo, boolean argDecrypt)
        throws Exception {
      // The key is 16 bytes, made of 6 fixed bytes and 10 hash bytes, which is an AES-128 key.
      final SecretKeySpec secretKey = new SecretKeySpec(createSecretKey(argSeedInfo), "AES");
      // With no padding, the input length must be a whole multiple of 16 bytes, or doFinal throws.
      final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(argDecrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, secretKey);
      return cipher;
    }

    /**
     * Returns a key used for encrypting and decrypting data: a fixed 6-byte prefix followed by the first 10
     * bytes of the SHA-1 hash of the seed.
     * @param argSeedInfo a valid String representing the seed
     * @return a non-<code>null</code> byte array
     */
    protected byte[] createSecretKey(String argSeedInfo) {
      final byte[] superSecretFixedKey = ByteUtils.toByteArray("4a8e9b4cfd90");
      // SHA-1 gives 20 bytes, of which only the first 10 go into the key.
      final byte[] seedInfoHash = DigestUtils.sha(argSeedInfo);
      final byte[] seedInfoPrefix = ArrayUtils.slice(seedInfoHash, 0, 10);
      final byte[] finalKeyBytes = ArrayUtils.combine(superSecretFixedKey, seedInfoPrefix);
      return finalKeyBytes;
    }

    /**
     * Decrypts data using the provided key/secret and returns it.
     * @param argEncryptedString a valid String containing base 16 information.
     * @param argSeedInfo a valid String representing the seed
     * @return a non-<code>null</code> String (empty if decryption failed)
     */
    protected String decrypt(String argEncryptedString, String argSeedInfo) {
      String decryptedString = "";
      try {
        final Cipher cipher = createCipher(argSeedInfo, true);
        final byte[] decrypted = cipher.doFinal(ByteUtils.toByteArray(argEncryptedString));
        // Each decrypted byte becomes one character, in the range U+0000 to U+00FF.
        decryptedString = toCharacterString(ByteUtils.asHex(decrypted));
        // trim() removes leading and trailing characters up to U+0020, such as spaces used to fill
        // out the last block.
        decryptedString = decryptedString.trim();
      } catch (Exception ex) {
        // Any failure is logged and returns "", including a null or odd-length input, a length
        // that is not a whole number of blocks, or an invalid key. A caller cannot tell this apart
        // from an empty plaintext.
        _logger.error("CAUGHT EXCEPTION", ex);
      }
      return decryptedString;
    }

    /**
     * Encrypts data using the provided key/secret and returns it.
     * @param argString a valid String to be encrypted
     * @param argSeedInfo a valid String representing the seed
     * @return a hex String, or <code>null</code> if encryption failed
     */
    protected String encrypt(String argString, String argSeedInfo) {
      // The plaintext must already be a whole number of 16-character blocks, because the cipher
      // adds no padding.
      String result = argString;
      try {
        final Cipher cipher = createCipher(argSeedInfo, false);
        final String hexString = toHexString(argString);
        final byte[] encrypted = cipher.doFinal(ByteUtils.toByteArray(hexString));
        result = ByteUtils.asHex(encrypted);
      } catch (Exception ex) {
        _logger.error("CAUGHT EXCEPTION", ex);
        // Unlike decrypt, a failure here returns null rather than an empty String.
        result = null;
      }
      return result;
    }
  }
}

package dtv.util.crypto;

import dtv.util.Base64;
import dtv.util.ByteArrayWriter;
import dtv.util.ByteUtils;
import dtv.util.DateUtils;
import dtv.util.FileUtils;
import dtv.util.LoggerUtils;
import dtv.util.StringUtils;
import dtv.util.config.SystemPropertiesLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * This class manages the secret keys used by the application: it generates,
 * stores, loads and reports on the encrypted cipher files. Refer to the
 * command line options to see what functions the program performs.
 * 
 * <p>
 * The key data in a cipher file is encrypted with a 'bootstrap' key. v1 and v2
 * files use fixed bootstrap keys; v3 files use a bootstrap key derived from the
 * customer identifier, which is taken from the system property named by
 * <code>ENCRYPTION_SEED</code> or, if that is not set, by
 * <code>CUSTOMER_ID_PROPERTY</code>.
 * </p>
 * 
 * <p>
 * Cipher files are named <code>name[.effective date].cip</code> and are stored
 * in the key store directory.
 * </p>
 */
public class SecretKeyCipherManager {

  public static final String VERSION1 = "v1";
  
  public static final String VERSION2 = "v2";
  
  public static final String VERSION3 = "v3";
  
  public static final String CUSTOMER_ID_PROPERTY = "dtv.CustomerId";
  
  public static final String ENCRYPTION_SEED = "dtv.CustomerId.salt";

  private static SecretKeyCipherManager INSTANCE = null;

  /** Value indicating the triple des algorithm */
  public final static String ALGO_TRIPLE_DES = "DESede";

  /** Value indicating the 'single' or ordinary des algorithm. Not recommended. */
  public final static String ALGO_DES = "DES";

  private static final Logger logger_ = Logger.getLogger(SecretKeyCipherManager.class);

  private static String DEFAULT_KEY_STORE_LOCATION = "res/keys";

  /** File contents are in this character encoding (or a subset of it) */
  static final String ENCODING = "US-ASCII";

  private static SecureRandom sr_ = null;

  /**
   * directory where the secret keys are stored
   */
  private File keyStoreDir_ = null;

  /**
   * Gets the singleton instance of this class
   */
  public synchronized static SecretKeyCipherManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new SecretKeyCipherManager();
    }

    return INSTANCE;
  }

  /**
   * Command line entry point; see the usage text for the options.
   * 
   * @param argArgs the command line arguments
   * @throws IOException
   *           if the customer identifier is not set
   */
  public static void main(String[] argArgs) throws IOException {
    // System properties must be loaded before validateCustomerId, which reads the customer id and
    // seed from them.
    new SystemPropertiesLoader().loadSystemProperties();
    LoggerUtils.initializeLogger();

    // Throws before any option runs when no customer id is set, even for -report and the usage
    // text.
    String customerId = validateCustomerId(null);

    // At least five arguments are required. argArgs[4] is an IV length, not an IV, and the dates
    // at index 5 and 6 are optional.
    if (argArgs.length > 4 && "-generate".equals(argArgs[0])) {
      try {
        String cipherName = argArgs[1];
        String algorithmName = argArgs[2];
        int keysize = Integer.parseInt(argArgs[3]);
        // For example, "16" yields 16 secure random bytes.
        byte[] iv = randomBytesOfLength(argArgs[4]);
        Date effectiveDate = getDateFromArg(argArgs, 5);
        Date expirationDate = getDateFromArg(argArgs, 6);
        getInstance().generateStoredCipher(getInstance().getKeyStoreDir(null), cipherName, algorithmName, keysize, iv, effectiveDate,
            expirationDate, customerId);
        System.out.println("--ALL CIPHERS--");
        showReport();
      } catch (Exception ex) {
        System.err.println("GENERATE FAILED:");
        ex.printStackTrace();
        showusage();
      }
    } else if (argArgs.length > 1 && "-make".equals(argArgs[0])) {
      String cipherName = argArgs[1];
      Date effectiveDate = getDateFromArg(argArgs, 2);
      Date expirationDate = getDateFromArg(argArgs, 3);
      // -make always uses AES/CBC/PKCS5Padding with a 256-bit key and a 16-byte random IV.
      getInstance().generateStoredCipher(getInstance().getKeyStoreDir(null), cipherName, "AES/CBC/PKCS5Padding", 256, getRandomByteArray(16), effectiveDate,
          expirationDate, customerId);
      System.out.println("generated " + cipherName + " eff:" + DateUtils.format(effectiveDate) + " exp:" + DateUtils.format(expirationDate));
      System.out.println("--ALL CIPHERS--");
      showReport();
    } else if (argArgs.length > 1 && "-test".equals(argArgs[0])) {
      String cipherName = argArgs[1];
      String testText = "this is some sample text";
      if (argArgs.length > 2) {
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < argArgs.length; i++) {
          sb.append(argArgs[i]).append(" ");
        }
        // Drops the trailing space from the join, so "-test rcpt a b" tests the text "a b". The
        // joined value is tried as a file path first.
        sb.setLength(sb.length() - 1);

        File f = new File(sb.toString());
        if (f.exists()) {
          try {
            testText = FileUtils.loadFile(f);
          } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
          }
        } else {
          testText = sb.toString();
        }
      }
      if (!getInstance().testStoredCipher(customerId, cipherName, testText)) {
        // A nonzero exit lets scripts detect a failed round trip.
        System.exit(-1);
      }
    } else if (argArgs.length > 0 && "-all".equals(argArgs[0])) {
      File keyStore = getInstance().getKeyStoreDir(null);
      Date effectiveDate = getDateFromArg(argArgs, 1);
      Date expirationDate = getDateFromArg(argArgs, 2);
      for (String s : getCipherUsages()) {
        // ccenc is the only usage -all does not generate.
        if (!"ccenc".equals(s)) {
          generateKey(keyStore, effectiveDate, expirationDate, customerId, s);
        }
      }

      System.out.println("--ALL CIPHERS--");
      showReport();
    } else if (argArgs.length > 0 && "-report".equals(argArgs[0])) {
      showReport();
    } else {
      showusage();
    }
  }

  /**
   * Starts at 1 and XORs each signed byte into one of four byte lanes by index mod 4. For example,
   * {1, 2} gives 1^1 = 0, then 0^(2<<8) = 512. An empty key gives 1. Negative bytes sign-extend
   * across the whole int. The result is written into the v3 header, so changing the formula
   * changes what is stored.
   */
  static int calcChecksum(byte[] argBytes) {
    int check = 1;
    for (int i = 0; i < argBytes.length; i++) {
      check ^= argBytes[i] * (1 << (8 * (i % 4)));
    }
    return check;
  }

  /**
   * Must mirror encrypt: version 1 uses triple DES and every other version uses AES, each keyed by
   * the bootstrap key for that version.
   */
  static byte[] decrypt(int argVersion, String argCustomerId, String argEncoded) throws GeneralSecurityException {
    byte[] decoded = Base64.base64ToByteArray(argEncoded);

    Cipher c;
    if (1 == argVersion) {
      c = Cipher.getInstance(ALGO_TRIPLE_DES + "/ECB/PKCS5Padding");
    } else {
      c = Cipher.getInstance("AES/ECB/PKCS5Padding");
    }
    c.init(Cipher.DECRYPT_MODE, getBootstrapKey(argVersion, argCustomerId));

    return c.doFinal(decoded);
  }

  static void dumpByteArray(String argName, byte[] argBytes) {
  }

  /**
   * Output is Base64 so it can be written into the US-ASCII cipher file. Keep the cipher choice
   * identical to decrypt.
   */
  static String encrypt(int argVersion, String argCustomerId, byte[] argBytes) throws GeneralSecurityException {
    Cipher c;
    if (1 == argVersion) {
      c = Cipher.getInstance(ALGO_TRIPLE_DES + "/ECB/PKCS5Padding");
    } else {
      c = Cipher.getInstance("AES/ECB/PKCS5Padding");
    }
    c.init(Cipher.ENCRYPT_MODE, getBootstrapKey(argVersion, argCustomerId));

    return Base64.byteArrayToBase64(c.doFinal(argBytes));
  }

  static String getKeyStoreLocation() {
    // The property name is this class's fully qualified name plus ".keyStoreDirectory". Without
    // it, "res/keys" is resolved against the working directory.
    String keyStoreLocation = System.getProperty(SecretKeyCipherManager.class.getName() + ".keyStoreDirectory");
    if (keyStoreLocation == null) {
      keyStoreLocation = DEFAULT_KEY_STORE_LOCATION;
    }
    return keyStoreLocation;
  }

  static byte[] getRandomByteArray(int argLength) {
    byte[] bytes = new byte[argLength];
    getSecureRandom().nextBytes(bytes);
    return bytes;
  }

  /**
   * Any algorithm other than DESede is treated as DES. The raw key must hold at least 24 bytes for
   * DESede or 8 for DES, otherwise the spec constructor throws InvalidKeyException.
   */
  static SecretKey instantiateDesKey(String argAlgorithm, byte[] argRawKey) throws GeneralSecurityException {
    SecretKeyFactory skf = SecretKeyFactory.getInstance(argAlgorithm);
    KeySpec spec;
    if (argAlgorithm.equals(ALGO_TRIPLE_DES)) {
      spec = new DESedeKeySpec(argRawKey);
    } else { // ALGO_DES
      spec = new DESKeySpec(argRawKey);
    }
    return skf.generateSecret(spec);
  }

  /**
   * The generated key is converted to the requested spec class so getKeyData can read its raw
   * bytes.
   */
  private static KeySpec generateDesKey(String argAlgorithm, Class<? extends KeySpec> argKeySpecClass) throws GeneralSecurityException {
    KeyGenerator kg = KeyGenerator.getInstance(argAlgorithm);
    SecretKey key = kg.generateKey();

    SecretKeyFactory skf = SecretKeyFactory.getInstance(argAlgorithm);
    return skf.getKeySpec(key, argKeySpecClass);
  }

  private static void generateKey(File argKeystore, Date argEffectiveDate, Date argExpirationDate, String argCustomerId, String argUsage) throws SecretKeyCipherStoreException {
    getInstance().generateStoredCipher(argKeystore, argUsage, "AES/CBC/PKCS5Padding", // algorithm
        256, // keysize
        getRandomByteArray(16), // iv
        argEffectiveDate, // effective date
        argExpirationDate, // expiration date
        argCustomerId);
  }

  /**
   * Returns the key used to encrypt the cipher files of the given version.
   */
  private static SecretKey getBootstrapKey(int argVersion, String argCustomerId) throws GeneralSecurityException {
    // Version 1 needs a DESede key to match the triple-DES cipher chosen in encrypt/decrypt.
    // Version 3 and any other number take the AES key built from the customer identifier.
    switch (argVersion) {
      case 1:
        // placeholder for the 24-byte v1 bootstrap key
        return SecretKeyFactory.getInstance(ALGO_TRIPLE_DES).generateSecret(new DESedeKeySpec(new byte[24]));
      case 2:
        // placeholder for the 16-byte v2 bootstrap key
        return new SecretKeySpec(new byte[16], "AES");
      default:
        return new SecretKeySpec(ByteUtils.random(argCustomerId), "AES");
    }

  }

  /**
   * @return the names of the cipher usages
   */
  private static String[] getCipherUsages() {
    return new String[] { "ccenc", "config", "log4jenc", "ipclog", "rcpt", };
  }

  private static Date getDateFromArg(String[] argArgs, int argArgIndex) {
    // A missing argument yields null; a null effective date produces a file name without a date
    // part.
    if (argArgs.length > argArgIndex) {
      return DateUtils.parseDate(argArgs[argArgIndex]);
    }
    return null;
  }

  /**
   * Only RAW SecretKeySpecs and DES/DESede specs can be stored. Anything else is rejected with
   * IllegalAccessException.
   */
  private static byte[] getKeyData(KeySpec argKeySpec) throws IllegalAccessException {
    if (argKeySpec instanceof SecretKeySpec) {
      SecretKeySpec keySpec = (SecretKeySpec) argKeySpec;
      if ("RAW".equals(keySpec.getFormat())) {
        return keySpec.getEncoded();
      }
      throw new IllegalAccessException("can only store keys that are in RAW format");
    } else if (argKeySpec instanceof DESKeySpec) {
      return ((DESKeySpec) argKeySpec).getKey();
    } else if (argKeySpec instanceof DESedeKeySpec) {
      return ((DESedeKeySpec) argKeySpec).getKey();
    } else {
      throw new IllegalAccessException("can only store secret keys");
    }

  }

  /**
   * Created on first use and then shared by every key, IV and random-array request.
   */
  private static SecureRandom getSecureRandom() {
    if (sr_ == null) {
      sr_ = new SecureRandom();
    }
    
    return sr_;
  }

  /**
   * Passes the customer id and one '<id>.<usage>.failover' string per usage, e.g.
   * 'C1.config.failover', to ByteUtils.random in a single call. The returned value is not used.
   */
  private static void initBootstrap(String argCustomerId) {
    Collection<String> seeds = new ArrayList<String>();
    seeds.add(argCustomerId);
    for (String s : getCipherUsages()) {
      seeds.add(argCustomerId + "." + s + ".failover");
    }
    ByteUtils.random(seeds.toArray(new String[seeds.size()]));
  }

  private static void showReport() {
    System.out.println(getInstance().getCipherReport());
  }

  /**
   * Show the command line usage options
   */
  private static void showusage() {
    System.out.println("Where available, the <effective_date> and <expiration_date> parameters are optional.");
    System.out.println("options:");
    System.out.println("\t-generate <cipher_name> <algorithm_name> <key_size> <iv_length> <effective_date> <expiration_date>");
    System.out.println("\t\tgenerates a key with the requested name, algorithm, etc");
    System.out.println("\t-all <effective_date> <expiration_date>");
    System.out.println("\t\tgenerates all keys needed for a customer");
    System.out.println("\t-make <cipher_name> <effective_date> <expiration_date>");
    System.out.println("\t\tmakes a key with the name and dates etc");
    System.out.println("\t-report");
    System.out.println("\t\tdisplays information about the existing cipher files");
    System.out.println("\t-test <cipher_name> [text or file]");
    System.out.println("\t\tencrypts and decrypts the text or the file's content with the key");
  }

  private static void storeV1Header(ByteArrayWriter argWriter, String argStoredCipherName, String argAlgorithm) throws UnsupportedEncodingException {
    // Name then algorithm, both US-ASCII. This order is the v1 layout that every version writes.
    argWriter.writeString(argStoredCipherName, ENCODING);
    argWriter.writeString(argAlgorithm, ENCODING); // v1+
  }

  /**
   * Writes the v3-specific header info
   */
  private static void storeV3Header(ByteArrayWriter argWriter, String argStoredCipherName, String argAlgorithm, Date argEffectiveDate, Date argExpirationDate, int argChecksum) {
    // Three ints in this order: checksum, effective date, expiration date. In v3 they precede the
    // v1 header.
    argWriter.writeInt(argChecksum);
    argWriter.writeInt(DateUtils.date2DateInt(argEffectiveDate));
    argWriter.writeInt(DateUtils.date2DateInt(argExpirationDate));
  }

  /**
   * Converts the string (which is assumed to be the length) to a byte array of
   * random values of that length. We expect arguments to be like '16', etc.
   */
  private static byte[] randomBytesOfLength(String argLength) {
    int length = Integer.parseInt(argLength);
    byte[] bytes = new byte[length];
    getSecureRandom().nextBytes(bytes);
    return bytes;
  }

  private static String validateCustomerId(String argCustomerId) throws SecretKeyCipherStoreException {
    String s = argCustomerId;
    // An empty argument falls back to the default seed. The error names CUSTOMER_ID_PROPERTY even
    // though the seed property is consulted first.
    if (StringUtils.isEmpty(s)) {
      s = getInstance().getDefaultEncryptionSeed();
      if (StringUtils.isEmpty(s)) {
        throw new SecretKeyCipherStoreException(CUSTOMER_ID_PROPERTY + " not set");
      }
    }
    return s;
  }

  private static int versionNumber(String argVersion) {
    if (VERSION1.equals(argVersion)) {
      return 1;
    } else if (VERSION2.equals(argVersion)) {
      return 2;
    } else if (VERSION3.equals(argVersion)) {
      return 3;
    } else {
      // An unknown or null version is logged and then treated as version 3.
      logger_.warn("unknown version '" + argVersion + "'");
    }

    return 3;
  }

  /**
   * the 'export' encryptor
   */
  private ExportEncrypter exportEncrypter_ = null;

  /**
   * Generate a new cipher, storing it in the default encrypted format
   * (Note: if the export encrypter is enabled, the key is exported as well).
   * 
   * @param argKeyStore the key directory where the file is to be stored
   * @param argStoredCipherName the file key in the directory
   * @param argAlgorithm the algorithm that is to be used (e.g. AES/CBC/PKCS5Padding)
   * @param argKeySize the size of the key to be generated target size (ignored if <1)
   * @param argIv the initialization vector used for this algorithm data
   * @param argEffectiveDate the date the key is to be effective
   * @param argExpirationDate the date the key expires
   */
  public void generateStoredCipher(File argKeyStore, String argStoredCipherName, String argAlgorithm, int argKeySize, byte[] argIv, Date argEffectiveDate, Date argExpirationDate, String argCustomerId)
      throws SecretKeyCipherStoreException {
    // Always writes the v3 format.
    generateStoredCipher(argKeyStore, argStoredCipherName, argAlgorithm, argKeySize, argIv, argEffectiveDate, argExpirationDate, VERSION3, argCustomerId);
  }

  /**
   * Generate a new cipher, storing it in the requested encrypted format (Note:
   * if the export encrypter is enabled, the key is exported as well).
   * 
   * @param argKeyStore the key directory where the file is to be stored
   * @param argStoredCipherName the file key in the directory
   * @param argAlgorithm the algorithm that is to be used (e.g. AES/CBC/PKCS5Padding)
   * @param argKeySize the size of the key to be generated target size (ignored if <1)
   * @param argIv the initialization vector used for this algorithm data
   * @param argEffectiveDate the date the key is to be effective
   * @param argExpirationDate the date the key expires
   * @param argVersion the format of the file (v1=obsolete, v2, v3+)
   */
  public void generateStoredCipher(File argKeyStore, String argStoredCipherName, String argAlgorithm, int argKeySize, byte[] argIv, Date argEffectiveDate, Date argExpirationDate, String argVersion,
      String argCustomerId) throws SecretKeyCipherStoreException {
    try {
      KeySpec spec;

      // set up the key
      String baseAlgorithmName = argAlgorithm.split("/")[0];

      // DES and DESede ignore argKeySize and use the generator's default length.
      if (baseAlgorithmName.equals(ALGO_TRIPLE_DES)) {
        spec = generateDesKey(baseAlgorithmName, DESedeKeySpec.class);
      } else if (baseAlgorithmName.equals(ALGO_DES)) {
        spec = generateDesKey(baseAlgorithmName, DESKeySpec.class);
      } else {
        KeyGenerator kg = KeyGenerator.getInstance(baseAlgorithmName);
        // A key size of zero or less leaves the provider's default key size.
        if (argKeySize > 0) {
          kg.init(argKeySize, getSecureRandom());
        }
        SecretKey key = kg.generateKey();

        // Wrapping the encoded key as a SecretKeySpec gives the RAW format that getKeyData
        // accepts.
        spec = new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
      }

      if (logger_.isDebugEnabled()) {
        logger_.debug(argStoredCipherName + "(" + argAlgorithm + ")");
      }

      byte[] keyData = getKeyData(spec);

      dumpByteArray("key", keyData);

      // store the key, returning the md5
      String md5 = storeCipherImpl(argKeyStore, argStoredCipherName, argAlgorithm, keyData, argIv, argEffectiveDate, argExpirationDate, argVersion, validateCustomerId(argCustomerId));

      // The export encrypter is created once per manager, with the first key store passed in.
      // Later calls with another directory still write to that first ciphers.csv.
      ExportEncrypter ee = getExportEncrypter(argKeyStore);
      if (ee.isEnabled()) {
        ee.export(argStoredCipherName, argAlgorithm, keyData, argIv, argEffectiveDate, argExpirationDate, md5);
      }

    } catch (Throwable ex) { // chain any exception
      // Store exceptions pass through unchanged. Any other Throwable, including Errors, is
      // wrapped.
      if (ex instanceof SecretKeyCipherStoreException) {
        throw (SecretKeyCipherStoreException) ex;
      } else {
        throw new SecretKeyCipherStoreException(ex);
      }
    }
  }

  /**
   * @return the list of ciphers that have been defined
   */
  public String getCipherReport() {
    return getCipherReport(null, null);
  }

  /**
   * @param argCustomerId
   *          the customer identifier
   * @param argKeyStore
   *          the key store directory; the default one if empty
   * @return the list of ciphers that have been defined
   */
  public String getCipherReport(String argCustomerId, String argKeyStore) {
    File keyStore = getInstance().getKeyStoreDir(argKeyStore);

    Set<String> names = new TreeSet<String>();
    for (File f : keyStore.listFiles()) {
      if (!f.isDirectory()) {
        if (f.getName().toLowerCase().endsWith(".cip")) {
          try {
            // Keeps the text before the first dot, so dated files such as rcpt.<date>.cip and
            // rcpt.cip group under "rcpt". The TreeSet sorts and removes duplicates.
            names.add(StringUtils.split(f.getName(), '.')[0]);
          } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
          }
        }
      }
    }

    StringBuilder sb = new StringBuilder(1024);
    for (String n : names) {
      sb.append("***********").append(n).append("***********\n");
      try {
        DtvCipherSet ciphers = getInstance().loadStoredCiphers(argCustomerId, argKeyStore, n, Cipher.DECRYPT_MODE);
        for (DtvCipherSet.Element el : ciphers.getElements()) {
          sb.append(el.toString()).append('\n');
        }
      } catch (Exception ex) {
        // A failure on one name is logged and the report continues with the rest.
        logger_.error("CAUGHT EXCEPTION", ex);
      }
      sb.append('\n');

    }
    return sb.toString();
  }

  public String[] getVersions() {
    // Newest format first.
    return new String[] { VERSION3, VERSION2, VERSION1 };
  }

  /**
   * @return the collection of stored ciphers
   * @throws SecretKeyCipherStoreException
   *           loading the file
   */
  public DtvCipherSet loadStoredCiphers(String argCustomerId, File argKeyStore, String argStoredCipherName, int argMode) throws SecretKeyCipherStoreException {
    return DtvCipherSet.loadStoredCiphers(validateCustomerId(argCustomerId), argKeyStore, argStoredCipherName, argMode);
  }

  /**
   * @return the collection of stored ciphers
   * @throws SecretKeyCipherStoreException
   *           loading the file
   */
  public DtvCipherSet loadStoredCiphers(String argCustomerId, String argKeyStore, String argStoredCipherName, int argMode) throws SecretKeyCipherStoreException {
    String seed = validateCustomerId(argCustomerId);
    // Runs with the resolved seed before the cipher set is loaded.
    initBootstrap(seed);
    return DtvCipherSet.loadStoredCiphers(this, seed, argKeyStore, argStoredCipherName, argMode);
  }

  /**
   * @param argKeyStore
   *          the existing directory in which the cipher is to be stored
   * @param argStoredCipherName
   *          the file name
   * @param argAlgorithm
   *          the algorithm of the data stored in the file
   * @param argKey
   *          the binary key
   * @param argIv
   *          the default vector used by the algorithm
   * @param argEffectiveDate
   *          the date the key becomes effective
   * @param argExpirationDate
   *          the date the key expires
   * @param argVersion
   *          the secret key cipher manager version (v1=3DES, v2, v3+)
   * @return the md5 checksum which is a string so it can be passed over the
   *          API
   */
  public String storeCipher(File argKeyStore, String argStoredCipherName, String argAlgorithm, byte[] argKey, byte[] argIv, Date argEffectiveDate, Date argExpirationDate, String argVersion, String argCustomerId)
      throws SecretKeyCipherStoreException {
    // Unlike the customer-id-only overload, this one requires an existing directory and never
    // falls back to the default.
    if (!argKeyStore.exists()) {
      throw new SecretKeyCipherStoreException("directory '" + argKeyStore + "' does not exist");
    } else if (!argKeyStore.isDirectory()) {
      throw new SecretKeyCipherStoreException("'" + argKeyStore + "' is not a directory");
    } else {
      return storeCipherImpl(argKeyStore, argStoredCipherName, argAlgorithm, argKey, argIv, argEffectiveDate, argExpirationDate, argVersion, validateCustomerId(argCustomerId));
    }
  }

  /**
   * @return the default encryption seed
   */
  public String getDefaultEncryptionSeed() {
    String seed = System.getProperty(ENCRYPTION_SEED);
    // An empty salt property counts as unset, so the customer id property is used.
    if (StringUtils.isEmpty(seed)) {
      seed = System.getProperty(CUSTOMER_ID_PROPERTY);
    }
    return seed;
  }

  /**
   * @param argKeyStore
   *          the directory in which the cipher is to be stored. if null, the
   *          default key store directory is used
   * @param argStoredCipherName
   *          the file name
   * @param argAlgorithm
   *          the algorithm of the data stored in the file
   * @param argKey
   *          the binary key
   * @param argIv
   *          the default vector used by the algorithm
   * @param argEffectiveDate
   *          the date the key becomes effective
   * @param argExpirationDate
   *          the date the key expires
   * @param argCustomerId
   *          the customer identifier
   * @throws SecretKeyCipherStoreException
   *           storing the file
   * @return the md5 checksum which is a string so it can be passed over the
   *          API
   */
  public String storeCipher(File argKeyStore, String argStoredCipherName, String argAlgorithm, byte[] argKey, byte[] argIv, Date argEffectiveDate, Date argExpirationDate, String argCustomerId)
      throws SecretKeyCipherStoreException {
    return storeCipherImpl(argKeyStore, argStoredCipherName, argAlgorithm, argKey, argIv, argEffectiveDate, argExpirationDate, VERSION3, validateCustomerId(argCustomerId));
  }

  /**
   * Test the cipher specified. This is a round-trip test - the data is encrypted
   * and then decrypted to make sure the result is unchanged.
   * 
   * @param argCustomerId
   *          the customer identifier
   * @param argStoredCipherName
   *          the name of the cipher that is to be tested
   * @param argTestText
   *          the test text
   * @return 'true' if the test succeeds
   * @throws SecretKeyCipherStoreException
   *           encountering an error
   */
  public boolean testStoredCipher(String argCustomerId, String argStoredCipherName, String argTestText) throws SecretKeyCipherStoreException {
    IDtvEncrypter enc = DtvEncrypter.getInstance(argCustomerId, null, argStoredCipherName);
    String encrypted = enc.encrypt(argTestText);
    // An unchanged ciphertext is only logged. The return value depends solely on whether
    // decryption restores the original text.
    if (argTestText.equals(encrypted)) {
      logger_.error("data was not encrypted");
    }
    IDtvDecrypter dec = DtvDecrypter.getInstance(argCustomerId, null, argStoredCipherName);
    String decrypted = dec.decrypt(encrypted);
    if (argTestText.equals(decrypted)) {
      return true;
    } else {
      logger_.error("round trip failed");
      return false;
    }
  }

  /**
   * @return the expected file location
   */
  File getFileForName(File argKeyStore, String argName, Date argEffectiveDate) {
    File keyStoreDir;
    // A null key store means the default directory, which may be created by getKeyStoreDir.
    if (argKeyStore != null) {
      keyStoreDir = argKeyStore;

    } else {
      keyStoreDir = getKeyStoreDir(null);
    }
    String name = keyStoreDir.getAbsolutePath() + "/" + argName;
    // For example, name "rcpt" gives <dir>/rcpt.cip without a date, or <dir>/rcpt.<formatted
    // date>.cip with one.
    if (argEffectiveDate != null) {
      name += "." + DateUtils.format(argEffectiveDate);
    }
    name += ".cip";
    return new File(name);

  }

  /**
   * Returns the directory where the secret key files are stored. If the
   * directory cannot be found (e.g. config isn't set up properly), try to find
   * the secret keys anyway.
   * 
   * @return the location of keys that are stored in the filesystem
   */
  File getKeyStoreDir(String argKeyStore) {
    // An explicit non-empty path is returned as given, neither cached nor created. Only the
    // default directory is cached in keyStoreDir_.
    if (argKeyStore != null && argKeyStore.length() > 0) {
      return new File(argKeyStore);
    } else if (keyStoreDir_ == null) {
      keyStoreDir_ = new File(getKeyStoreLocation());
      if (!keyStoreDir_.exists()) {
        keyStoreDir_.mkdirs(); // create the directory
      } else if (!keyStoreDir_.isDirectory()) {
        logger_.error(keyStoreDir_.getAbsolutePath() + " is not a directory");
        // When the configured path is a file, its parent directory is used instead.
        keyStoreDir_ = keyStoreDir_.getParentFile();
      }
    }

    return keyStoreDir_;
  }

  private ExportEncrypter getExportEncrypter(File argKeyStore) {
    if (exportEncrypter_ == null) {
      File dest = new File(argKeyStore, "ciphers.csv");
      exportEncrypter_ = new ExportEncrypter(dest);
    }
    return exportEncrypter_;
  }

  /**
   * Writes the encrypted cipher file.
   * 
   * @return the md5 checksum of the written file
   * @throws SecretKeyCipherStoreException
   *           storing the file
   */
  private String storeCipherImpl(File argKeyStore,
      String argStoredCipherName,
      String argAlgorithm,
      byte[] argKey,
      byte[] argIv,
      Date argEffectiveDate,
      Date argExpirationDate,
      String argVersion,
      String argCustomerId) throws SecretKeyCipherStoreException {
    // Parsed before the try, so an unknown version string is encrypted as version 3.
    int version = versionNumber(argVersion);
    try {
      File f = getFileForName(argKeyStore, argStoredCipherName, argEffectiveDate);
      // Any existing file for the same name and effective date is replaced.
      if (f.exists()) {
        f.delete();
      }

      if (logger_.isDebugEnabled()) {
        logger_.debug("storing to " + f.getAbsolutePath());
      }

      // write the plaintext
      ByteArrayWriter plainText = new ByteArrayWriter();

      // The checksum covers only the raw key, not the IV or the header.
      int checkSum = calcChecksum(argKey); // calculate the checksum on the key
      // v3 plaintext is checksum, dates, name, algorithm, key, then IV. v1 and v2 start at the
      // name.
      if (version > 2) {
        storeV3Header(plainText, argStoredCipherName, argAlgorithm, argEffectiveDate, argExpirationDate, checkSum);
      }
      // begin V1 header
      storeV1Header(plainText, argStoredCipherName, argAlgorithm);
      // V1 header end

      plainText.writeBytes(argKey);

      // A null IV is stored as zero bytes so the layout stays the same.
      if (argIv == null) {
        argIv = new byte[0];
      }
      plainText.writeBytes(argIv);

      dumpByteArray("plainText", plainText.toArray());

      // encrypt the plaintext
      String encrypted = encrypt(version, argCustomerId, plainText.toArray());
      String fileContents;
      // Format prefixes: v1 is bare Base64, v2 is "*v2" plus Base64, and v3 is "*v3.<customer
      // id>.<Base64>".
      if (version == 1) {
        fileContents = encrypted;
      } else if (version == 2) {
        fileContents = "*" + argVersion + encrypted;
      } else {
        fileContents = "*" + argVersion + "." + argCustomerId + "." + encrypted;
      }

      FileUtils.writeFile(f, fileContents);
      // The md5 is computed over the file as written, prefix included.
      return FileUtils.calculateMd5(f);
    } catch (Throwable ex) { // chain any exception
      if (ex instanceof SecretKeyCipherStoreException) {
        throw (SecretKeyCipherStoreException) ex;
      } else {
        throw new SecretKeyCipherStoreException(ex);
      }
    }
  }
}

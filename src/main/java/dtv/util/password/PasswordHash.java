package dtv.util.password;

import dtv.util.ArrayUtils;
import dtv.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Multi-format password hashing utility. It is compatible with multiple hashing schemes for
 * passwords, and it can be extended to support many more.
 * <p>
 * It can be called as follows to generate a new hash:
 * 
 * <pre><code>String digest = PasswordHash.hash("mypassword");</code></pre>
 * 
 * The digest will include the hash type, an optional salt, and the hashed password. You can store
 * this string as you see fit (database, VCS file, etc).
 * <p>
 * Later, if you want to verify the password, you retrieve the digest and do:
 * 
 * <pre><code>boolean verify = PasswordHash.verify(digest, "mypassword");</code></pre>
 * 
 * The {@link #verify(String, String)} call is reentrant, but is threadsafe only for each thread.
 * That is, for a given thread context, it is threadsafe.
 * 
 */
public final class PasswordHash {
    /** the random generator used for generating secure bytes. */
    private static ThreadLocal<SecureRandom> RANDOM = new ThreadLocal<SecureRandom>() {
        @Override
        protected synchronized SecureRandom initialValue() {
            return new SecureRandom();
        }
    };
    
    /** the algorithm for hashing values. */
    private static ThreadLocal<MessageDigest> SHA = new ThreadLocal<MessageDigest>() {
        @Override
        protected synchronized MessageDigest initialValue() {
            try {
                // "SHA" is the JCA alias for SHA-1, whose 20-byte output matches the split length
                // used in verify. The Error is thrown on a thread's first use if it is missing.
                return MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException ex) {
                throw new Error(ex);
            }
        }
    };

    /**
     * Hashes a string to produce a digestable output with all of the necessary syntax to enable
     * validation later.
     * 
     * @param argType the hashing algorithm (required)
     * @param argPlaintext the plaintext (required)
     * @return String
     * @throws IllegalArgumentException if the algorithm is not known
     */
    public static String hash(PasswordHashType argType, String argPlaintext) {
        switch (argType) {
        case Crypt:
            // verify passes the same constant; the two must stay equal or stored crypt digests
            // stop verifying.
            return JCrypt.crypt("Lemmiwinks", argPlaintext);
        case Ssha:
            // With 8 salt bytes the stored value is 20 + 8 = 28 bytes, which is 40 Base64
            // characters after "{SSHA}".
            return shaHash(argPlaintext, randomBytes(8));
        case Sha:
            // With an empty salt the result is "{SHA}" plus 28 Base64 characters for the 20-byte
            // hash.
            return shaHash(argPlaintext, new byte[0]);
        default:
            throw new IllegalArgumentException("unknown PasswordHashType:" + argType.name());
        }
    }

    /**
     * Hashes a string using the preferred algorithm {@link PasswordHashType#Ssha}.
     * 
     * @param argPlaintext String (required)
     * @return String
     */
    public static String hash(String argPlaintext) {
        return hash(PasswordHashType.Ssha, argPlaintext);
    }
    
    /**
     * Verifies the hash with the plain text.
     * 
     * @param argDigest String
     * @param argPlaintext String
     * @return boolean
     */
    public static boolean verify(String argDigest, String argPlaintext) {
        // Prefixes match case-insensitively. "{SSHA}" cannot match "{SSHA1}" because the sixth
        // character differs. A null digest throws NullPointerException here.
        if (argDigest.regionMatches(true, 0, "{SHA}", 0, 5)) {
            argDigest = argDigest.substring(5);
        } else if (argDigest.regionMatches(true, 0, "{SSHA}", 0, 6)) {
            argDigest = argDigest.substring(6);
        } else if (argDigest.regionMatches(true, 0, "{SSHA1}", 0, 7)) {
            argDigest = argDigest.substring(7);
        } else {
            // no known prefix, so the digest is taken as a crypt() hash
            return argDigest.equals(JCrypt.crypt("Lemmiwinks", argPlaintext));
        }

        // The first 20 bytes are the hash and the rest is the salt, which is empty for "{SHA}".
        // Data of 20 bytes or less is taken whole as the hash with no salt.
        byte[][] hashAndSalt = split(Base64.base64ToByteArray(argDigest), 20);
        byte[] hash = hashAndSalt[0];
        byte[] salt = hashAndSalt[1];

        MessageDigest md = SHA.get();
        // The thread's digest is reused, so it must be reset before each use.
        md.reset();
        // getBytes uses the default charset, so non-ASCII passwords verify only under the charset
        // they were hashed with. A null plaintext throws NullPointerException here.
        md.update(argPlaintext.getBytes());
        md.update(salt);

        return Arrays.equals(hash, md.digest());
    }

    /**
     * Generates an array of random bytes of the length requested.
     * 
     * @param argLength the number of bytes to return
     * @return byte[] the random array
     */
    private static byte[] randomBytes(int argLength) {
        byte[] results = new byte[argLength];
        RANDOM.get().nextBytes(results);
        return results;
    }

    /**
     * Constructor.
     */
    private PasswordHash() {
    }

    /**
     * Hashes a string using the Sha algorithm, with the specified salt.
     * 
     * @param argPlaintext String
     * @param argSalt byte[]
     * @return String
     */
    private static String shaHash(String argPlaintext, byte[] argSalt) {
        MessageDigest md = SHA.get();
        md.reset();
        md.update(argPlaintext.getBytes());
        md.update(argSalt);
        byte[] digest = md.digest();

        // The salt follows the hash; verify depends on this order to split them.
        digest = ArrayUtils.combine(digest, argSalt);
        String encoded = Base64.byteArrayToBase64(digest);
        if (argSalt.length > 0) {
            return "{SSHA}" + encoded;
        } else {
            return "{SHA}" + encoded;
        }
    }

    /**
     * Splits an array into exactly two sub-arrays, with the size of the first array being equal to
     * the size of the count and the second array containing the remainder of the data, if any
     * 
     * @param argSrc byte[]
     * @param argCount int
     * @return byte[]
     */
    private static byte[][] split(byte[] argSrc, int argCount) {
        // A null or too-short source comes back whole as the first element, with an empty second
        // element.
        if ((argSrc != null) && (argSrc.length > argCount)) {
            byte[][] results = new byte[2][];

            results[0] = new byte[argCount];
            results[1] = new byte[argSrc.length - argCount];

            System.arraycopy(argSrc, 0, results[0], 0, argCount);
            System.arraycopy(argSrc, argCount, results[1], 0, results[1].length);

            return results;
        } else {
            return new byte[][] { argSrc, new byte[0] };
        }
    }

}

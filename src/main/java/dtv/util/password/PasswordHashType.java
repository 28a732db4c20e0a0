package dtv.util.password;

/**
 * Different algorithms/types of hashing that can be used.
 */
public enum PasswordHashType {
    /**
     * Uses the Unix crypt algorithm.
     */
    Crypt,
    /**
     * Uses no salting. NOT RECOMMENDED (but here anyway).
     */
    Sha,
    /**
     * Uses salting to enhance the security.
     */
    Ssha;
}

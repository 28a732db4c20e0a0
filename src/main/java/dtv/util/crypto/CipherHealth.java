package dtv.util.crypto;

/**
 * The state of the key an encrypter uses today, from best to worst.
 */
public enum CipherHealth {
  /** The best key is dated, effective today and not expired. */
  GOOD,
  /** The best key is an undated (default) key file. */
  DEFAULT_KEY,
  /** No key is effective yet; the next one to become effective is used. */
  NOT_YET_EFFECTIVE,
  /** Only expired keys are left; they are still used. */
  EXPIRED,
  /** No key file could be used; the failover key derived from the customer id is used. */
  FAILOVER,
  /** There is no usable key, or no encryption happens at all. */
  NONE
}

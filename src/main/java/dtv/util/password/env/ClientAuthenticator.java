package dtv.util.password.env;

import dtv.util.password.IClientAuthenticator;
import dtv.util.password.IUserCredentials;

import org.apache.commons.lang.StringUtils;

/**
 * Processes {@link IUserCredentials user credentials} for validity by comparing the supplied password
 * against the password computed for the configured user name and algorithm.
 */
public class ClientAuthenticator
    implements IClientAuthenticator {
  /**
   * Property identifier used for getting the user name for authentication.
   */
  static final String PARAM_USER_NAME = "dtv.env.access.customercode";
  /**
   * Property identifier used for getting the user name when {@link #PARAM_USER_NAME} is blank.
   */
  static final String PARAM_USER_NAME_FAILOVER1 = "dtv.CustomerId.salt";
  /**
   * Property identifier used for getting the user name when {@link #PARAM_USER_NAME_FAILOVER1} is also blank.
   */
  static final String PARAM_USER_NAME_FAILOVER2 = "dtv.CustomerId";

  /**
   * Property identifier used for getting the current {@link IPasswordAlgorithm algorithm}.
   */
  static final String PARAM_ALGORITHM = "dtv.env.access.algorithm";

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPassword(String argUserName) {
    // The property is read on every call, so a changed algorithm takes effect without a new
    // instance. An unset property selects the basic algorithm.
    return getPasswordImpl(argUserName, System.getProperty(PARAM_ALGORITHM));
  }

  @Override
  public String getUserName() {
    // Properties are tried in this fixed order, and a whitespace-only value counts as unset. If
    // all three are blank, the last value read is returned, which may be null.
    String customerCode = System.getProperty(PARAM_USER_NAME);
    if (StringUtils.isBlank(customerCode)) {
      customerCode = System.getProperty(PARAM_USER_NAME_FAILOVER1);
      if (StringUtils.isBlank(customerCode)) {
        customerCode = System.getProperty(PARAM_USER_NAME_FAILOVER2);
      }
    }
    return customerCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean validateCredentials(IUserCredentials argCredentials) {
    // The checks short-circuit left to right, so the password is only computed after the user name
    // passes.
    return argCredentials != null && validateUserName(argCredentials) && validatePassword(argCredentials);
  }

  /**
   * Computes the password using the algorithm selected by <code>argAlgorithm</code>.
   * @param argUserName a String, usually a customer code
   * @param argAlgorithm the algorithm identifier, also passed to the algorithm as its qualifier
   * @return a String containing the computed value
   */
  protected String getPasswordImpl(String argUserName, String argAlgorithm) {
    // Any identifier that does not select the basic algorithm is treated as an encrypted
    // qualifier. The same string reaches the algorithm unchanged as its qualifier.
    final IPasswordAlgorithm algorithm =
        BasicPasswordAlgorithm.identifiesMe(argAlgorithm) ? new BasicPasswordAlgorithm()
            : new EncryptedPasswordAlgorithm(new MathexPasswordAlgorithm());
    return algorithm.computePassword(argUserName, argAlgorithm);
  }

  /**
   * Compares the password computed for the configured user name against the one in
   * <code>argCredentials</code> as plain Strings; <code>null</code> is treated as an empty String.
   * @param argCredentials a non-<code>null</code> user credential
   * @return a boolean
   */
  protected boolean validatePassword(IUserCredentials argCredentials) {
    // The expected password comes from the configured user name, not from the name carried in the
    // credentials.
    final String authPassword = getPassword(getUserName());
    final String comparePassword = argCredentials.getPassword();
    // The comparison is exact and case-sensitive.
    return StringUtils.defaultString(authPassword).equals(StringUtils.defaultString(comparePassword));
  }

  /**
   * Override point to validate a user name. By default this always returns <code>true</code>.
   * @param argCredentials a non-<code>null</code> user credential
   * @return a boolean
   */
  protected boolean validateUserName(IUserCredentials argCredentials) {
    return true;
  }
}

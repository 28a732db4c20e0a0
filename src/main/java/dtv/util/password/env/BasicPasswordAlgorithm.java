package dtv.util.password.env;

import dtv.util.DateUtils;
import dtv.util.StringUtils;

import java.util.Date;

/**
 * The basic date based password algorithm. The password is built from the given date as follows:
 * 
 * <pre>
 *	MONTH:	month * 2
 *	DAY:	day of month * 2 (two digits, zero padded)
 *	YEAR:	two-digit year * 2 + 8 (two digits, zero padded)
 *
 *	PASSWORD:	<M><D><Y>
 *</pre>
 * 
 * <p>
 * This algorithm is selected when the algorithm identifier is empty or equals (ignoring case) the
 * package-protected {@link #IDENTIFIER}. It ignores the user name and qualifier.
 * </p>
 */
public class BasicPasswordAlgorithm
    implements IPasswordAlgorithm {
  /**
   * Package-protected identifier for the algorithm.
   */
  static final String IDENTIFIER = "OLDDEFAULTPASSWORD";

  /**
   * Convenience method to see if the algorithm's identifier was used.
   * @param argIdentifier a string; an empty value also identifies this algorithm
   * @return <code>true</code> if the string identifies this algorithm
   */
  static boolean identifiesMe(String argIdentifier) {
    // A null or empty identifier also selects this algorithm, so an unset algorithm property falls
    // back to the date-based password.
    return StringUtils.isEmpty(argIdentifier) || IDENTIFIER.equalsIgnoreCase(argIdentifier);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String computePassword(String argUserName, String argQualifier) {
    // The current date is used, so the password changes from one day to the next.
    return computePassword(argUserName, argQualifier, DateUtils.getNewDate());
  }

  /**
   * Computes the password for the given date.
   * @param argUserName a String (not used)
   * @param argQualifier a String (not used)
   * @param argDate a non-<code>null</code> date to apply to the algorithm
   * @return a valid String containing the computed value
   */
  protected String computePassword(String argUserName, String argQualifier, Date argDate) {
    // Month 3, day 5 and two-digit year 24 give "6", "10" and "56", so the password is "61056".
    // The month is not padded. %02d sets only a minimum width, so a year of 46 or more gives three
    // year digits (46 * 2 + 8 = 106).
    return String.format("%d%02d%02d", Integer.valueOf(DateUtils.getMonth(argDate) * 2), Integer.valueOf(DateUtils
            .getDayOfMonth(argDate) * 2), Integer.valueOf(PasswordDateUtils.getTwoDigitYear(argDate) * 2 + 8));
  }
}

package dtv.util.password.env;

import java.util.Calendar;
import java.util.Date;

import dtv.util.DateUtils;

/**
 * Date helpers for the date based password algorithms. A password template names the parts of the
 * date that {@link BasicPasswordAlgorithm} uses with these tokens:
 * 
 * <pre>
 *	MM	month (1-12)
 *	DD	day of month (1-31)
 *	YY	two-digit year (0-99)
 *</pre>
 * 
 * <p>
 * Each token becomes the plain decimal value without zero padding, so it can take part in an
 * arithmetic expression, e.g. <code>(MM*2)(DD*2)(YY*2+8)</code>.
 * </p>
 */
final class PasswordDateUtils {

  /**
   * Returns the last two digits of the date's year.
   * @param argDate a non-<code>null</code> date
   * @return the year modulo 100
   */
  static int getTwoDigitYear(Date argDate) {
    // Not padded: a year ending in 05 gives 5.
    return calendar(argDate).get(Calendar.YEAR) % 100;
  }

  /**
   * Replaces the date tokens in the template with the values of the date.
   * @param argTemplate a template, may be <code>null</code>
   * @param argDate a non-<code>null</code> date
   * @return the template with every token replaced, or <code>null</code> for a <code>null</code> template
   */
  static String replaceDateTokens(String argTemplate, Date argDate) {
    if (argTemplate == null) {
      return null;
    }
    // Tokens are replaced in the order MM, DD, YY, each by its unpadded decimal value, so month 3
    // becomes "3". The digits put in cannot form a later token.
    return argTemplate.replace("MM", String.valueOf(DateUtils.getMonth(argDate)))
        .replace("DD", String.valueOf(DateUtils.getDayOfMonth(argDate)))
        .replace("YY", String.valueOf(getTwoDigitYear(argDate)));
  }

  private static Calendar calendar(Date argDate) {
    // The calendar uses the JVM's default time zone, which decides the year for an instant near
    // midnight.
    Calendar cal = Calendar.getInstance();
    cal.setTime(argDate);
    return cal;
  }

  private PasswordDateUtils() {
  }
}

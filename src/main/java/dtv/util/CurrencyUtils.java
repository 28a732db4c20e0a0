package dtv.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provides utility methods that make working with <code>Currency</code> keys
 * easier. 
 */
public final class CurrencyUtils {

  private static final Logger _logger = Logger.getLogger(CurrencyUtils.class);

  private static final RoundingMode ROUNDING_METHOD 
      = RoundingMode.HALF_UP;

  /**
   * This is a plain HashMap; getCurrencyInfo, which fills it, is synchronized.
   */
  private static Map<String, CurrencyInfo> CURRENCY_INFO_CACHE =
      new HashMap<String, CurrencyInfo>();

  /**
   * Multiplies the specified amount by the scale factor derived from the
   * default fraction digits of the specified currency id.
   *  
   * @param argAmount multiple amount
   * @param argCurrencyId the specified currency id
   * @return argAmount scaled based on argCurrencyId 
   */
  public static long getScaledDecimal(BigDecimal argAmount, 
                                      String argCurrencyId) {
    CurrencyInfo ci = getCurrencyInfo(argCurrencyId);
    // For USD, whose scale is 100, 12.345 becomes 1234.5, which is rounded half-up to 1235.
    return argAmount.multiply(ci.scaleFactor()).setScale(0, ROUNDING_METHOD).longValue();
  }

  /**
   * Returns the decimal value representing the argAmount in floating values
   * based on the precision of argCurrencyid.
   *
   * @param argAmount unscale decimal amount
   * @param argCurrencyId the specified currency id
   * @return unscaled argAmount relative to the amount of numbers following the
   * decimal point specified by argCurrencyId
   */
  public static BigDecimal getUnscaledDecimal(long argAmount,
                                              String argCurrencyId) {
    CurrencyInfo ci = getCurrencyInfo(argCurrencyId);
    // For example, 1234 with JPY, which has 0 fraction digits and a scale of 1, gives 1234; with
    // USD it gives 12.34.
    return BigDecimal.valueOf(argAmount).divide(ci.scaleFactor(), 
             ci.currency().getDefaultFractionDigits(), ROUNDING_METHOD);
  }

  /**
   * Rounds the given amount to the precision of this currency using
   * half-up rounding. The new value is scaled to the precision of the
   * currency.
   *
   * @param argAmount The amount to be rounded
   * @param argCurrencyId the specified currency id
   * @return Default precision and scale
   * @see java.math.RoundingMode#HALF_UP
   */
  public static BigDecimal round(BigDecimal argAmount, String argCurrencyId) {
    CurrencyInfo ci = getCurrencyInfo(argCurrencyId);
    return  argAmount.setScale(ci.currency().getDefaultFractionDigits(),
                               ROUNDING_METHOD);
  }

  /**
   * Gets the in-memory currency information based on the supplied currency id.
   *
   * @param argCurrencyId the specified currency id (e.g. USD)
   * @return the in-memory currency information
   */
  private static synchronized CurrencyInfo getCurrencyInfo(String argCurrencyId) {
    CurrencyInfo ci = CURRENCY_INFO_CACHE.get(argCurrencyId);
    if (ci == null) {
      // An unknown currency code throws IllegalArgumentException and is not cached.
      ci = new CurrencyInfo(Currency.getInstance(argCurrencyId));
      CURRENCY_INFO_CACHE.put(argCurrencyId, ci);
    }
    return ci;
  }

  /**
   * Gets the corresponding <code>Currency</code> for the given ISO 4217 code.
   * This method is functionally equivalent to
   * {@link #getCurrency(String, Locale)}, with the default locale as the second
   * argument.
   *
   * @param argCurrencyId the ISO 4217 code of the currency.
   * @return the <code>Currency</code> corresponding to the given ISO 4217
   * code.
   */
  public static Currency getCurrency(String argCurrencyId) {
    return getCurrency(argCurrencyId, Locale.getDefault());
  }

  /**
   * Gets the corresponding <code>Currency</code> for the given ISO 4217 code.
   * If the ISO 4217 code cannot be found, it is treated as invalid, and the
   * default <code>Currency</code> object is returned instead.
   * 
   * @param argCurrencyId the ISO 4217 code of the currency.
   * @param argDefaultCurrency the default <code>Currency</code> object which
   * should bet returned if the ISO 4217 code cannot be used to obtain a 
   * <code>Currency</code> object.
   * @return the <code>Currency</code> corresponding to the given ISO 4217
   * code.
   */
  public static Currency getCurrency(String argCurrencyId, 
                                     Currency argDefaultCurrency) {
    try {
      return Currency.getInstance(argCurrencyId);
    } catch (Exception ex) {
      // Any failure, including a null code, falls back to the default and is logged.
      _logger.warn(
        "Could not convert [" + argCurrencyId + "] " +
        "into an equivalent Currency!  Returning default Currency [" +
        argDefaultCurrency + "].");
      return argDefaultCurrency;
    }
  }

  /**
   * Gets the corresponding <code>Currency</code> for the given ISO 4217 code.
   * If the ISO 4217 code cannot be found, it is treated as invalid, and the
   * currency of the default locale is returned instead.
   *
   * @param argCurrencyId the ISO 4217 code of the currency.
   * @param argDefaultLocale the default locale
   * @return the <code>Currency</code> corresponding to the given ISO 4217
   * code or the default <code>Currency</code> determined by the locale.
   */
  public static Currency getCurrency(String argCurrencyId, Locale argDefaultLocale) {
    try {
      return Currency.getInstance(argCurrencyId);
    } catch (Exception ex) {
      return getCurrency(argCurrencyId, Currency.getInstance(argDefaultLocale));
    }
  }

  /**
   * Inhibit Instantiation of this utility class.
   */
  private CurrencyUtils() {
  }

  static class CurrencyInfo extends CompositeObject.TwoPiece<Currency, BigDecimal> {

    private static final long serialVersionUID = 1L;

    CurrencyInfo(Currency argCurrency) {
      // A currency whose default fraction digits are -1, as for pseudo-currencies, gives 10^-1
      // cast to int, which is 0; the scale factor is then 0 and divide fails.
      super(argCurrency, BigDecimal.valueOf(
                  (int) Math.pow(10, argCurrency.getDefaultFractionDigits())));

    }

    Currency currency()  {
      return a();
    }

    BigDecimal scaleFactor() {
      return b();
    }
  }
}

package dtv.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provides a set of BigDecimal-based utility methods.
 */
public final class NumberUtils {

  // the following instances are used internally and made available because
  // they are so commonly used...
  
  public static final BigDecimal ZERO = BigDecimal.ZERO;
  public static final BigDecimal ONE = BigDecimal.ONE;
  public static final BigDecimal TWO = BigDecimal.valueOf(2);
  public static final BigDecimal TEN = BigDecimal.TEN;
  public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
  

  private static final Logger logger_ = Logger.getLogger(NumberUtils.class);
  

  /**
   * A mapping of old rounding mode names to RoundingMode instances.
   */
  private static final Map<String, RoundingMode> _roundingModes =
      new HashMap<String, RoundingMode>(24);
  
  static {    
    _roundingModes.put("CEILING", RoundingMode.CEILING);
    _roundingModes.put("ROUND_CEILING", RoundingMode.CEILING);
    _roundingModes.put("DOWN", RoundingMode.DOWN);
    _roundingModes.put("ROUND_DOWN", RoundingMode.DOWN);
    _roundingModes.put("FLOOR", RoundingMode.FLOOR);
    _roundingModes.put("ROUND_FLOOR", RoundingMode.FLOOR);
    _roundingModes.put("HALF_DOWN", RoundingMode.HALF_DOWN);
    _roundingModes.put("ROUND_HALF_DOWN", RoundingMode.HALF_DOWN);
    _roundingModes.put("HALF_EVEN", RoundingMode.HALF_EVEN);
    _roundingModes.put("ROUND_HALF_EVEN", RoundingMode.HALF_EVEN);
    _roundingModes.put("HALF_UP", RoundingMode.HALF_UP);
    _roundingModes.put("ROUND_HALF_UP", RoundingMode.HALF_UP);
    _roundingModes.put("UNNECESSARY", RoundingMode.UNNECESSARY);
    _roundingModes.put("ROUND_UNNECESSARY", RoundingMode.UNNECESSARY);
    _roundingModes.put("UP", RoundingMode.UP);
    _roundingModes.put("ROUND_UP", RoundingMode.UP);
  }
  

  /**
   * Adds two numbers and returns the result.
   * 
   * @param argAddend1 the first addend in the sum; can be null
   * @param argAddend2 the second addend in the sum; can be null
   * @return the result; will be non-null
   */
  public static BigDecimal add(BigDecimal argAddend1, BigDecimal argAddend2) {
    return nonNull(argAddend1).add(nonNull(argAddend2));
  }

  
  /**
   * Adds two numbers and returns the result.
   * 
   * @param argAddend1 the first addend in the sum; can be null
   * @param argAddend2 the second addend in the sum; can be null
   * @param argContext specifies the arithmetic properties for the result
   * @return the result; will be non-null
   */
  public static BigDecimal add(BigDecimal argAddend1, BigDecimal argAddend2,
      MathContext argContext) {
    return nonNull(argAddend1).add(nonNull(argAddend2), argContext);
  }

  
  /**
   * Adds two numbers, converting the second addend to a BigDecimal (if needed) first.
   * 
   * @param argAddend1 the first addend in the sum
   * @param argAddend2 the second addend in the sum; can be null, in which case argAddend1 is returned
   * @param argScale the scale to use when converting the second addend
   * @param argRoundingMode the rounding mode to use when converting the second addend
   * @return the result
   */
  public static BigDecimal add(BigDecimal argAddend1, Number argAddend2, int argScale,
      int argRoundingMode) {
    return add(argAddend1, argAddend2, argScale, RoundingMode.valueOf(argRoundingMode));
  }

  
  /**
   * Adds two numbers, converting the second addend to a BigDecimal (if needed) first.
   * 
   * @param argAddend1 the first addend in the sum
   * @param argAddend2 the second addend in the sum; can be null, in which case argAddend1 is returned
   * @param argScale the scale to use when converting the second addend
   * @param argRoundingMode the rounding mode to use when converting the second addend
   * @return the result
   */
  public static BigDecimal add(BigDecimal argAddend1, Number argAddend2, int argScale,
      RoundingMode argRoundingMode) {
    if (argAddend2 == null) {
      return argAddend1;
    }
    return argAddend1.add(toBigDecimal(argAddend2, argScale, argRoundingMode));
  }

  
  /**
   * Determines whether the two given big decimals are equivalent.
   * 
   * @param argNumber1 one number to compare; can be null
   * @param argNumber2 another number to compare; can be null
   * @return true if the numbers are equivalent; false otherwise
   */
  public static final boolean equivalent(BigDecimal argNumber1, BigDecimal argNumber2) {
    if (argNumber1 == null) {
      if (argNumber2 == null) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      if (argNumber2 == null) {
        return false;
      }
      else {
        return (argNumber1.compareTo(argNumber2) == 0);
      }
    }
  }

  
  /**
   * Converts the given number to a Long value.  If the number is a BigDecimal, its "exact" long
   * value is returned.   
   * 
   * @param argValue the value to convert; can be null
   * @return null, if argValue is null; otherwise, a Long instance
   */
  public static final Long getLongForNumber(Number argValue) {
    if (argValue == null || argValue instanceof Long) {
      return (Long)argValue;
    }
    else if (argValue instanceof BigDecimal) {
      // longValueExact throws ArithmeticException when the value has a non-zero fraction or does
      // not fit in a long, rather than truncating.
      return new Long(((BigDecimal)argValue).longValueExact());
    }
    else if (argValue instanceof BigInteger) {
      // Going through the decimal string makes a BigInteger outside the long range throw
      // NumberFormatException instead of wrapping.
      return new Long(((BigInteger)argValue).toString());
    }
    else {
      return new Long(argValue.longValue());
    }
  }
 
  
  /**
   * Returns the minimum scale required to preserve the fractional part of the given decimal value.
   * 
   * @param argValue the value to check
   * @return the minimum scale required to preserve the fractional part of argValue
   */
  public static int getRequiredFractionalDigits(BigDecimal argValue) {
    int scale = argValue.scale();
    // Isolates the fraction's digits as an int: for 12.340, unscaled 12340 - 1000*12 = 340. Both
    // int conversions silently wrap for values with many digits.
    int fraction = argValue.unscaledValue().intValue()
      - (int)Math.pow(10, scale) * argValue.intValue();
    // Strips trailing zeros of the fraction, lowering the scale once per zero: 340 gives scale 2.
    // A zero fraction ends at scale 0.
    while (scale > 0 && (fraction % 10 == 0)) {
      fraction /= 10;
      scale--;
    }
    return scale;
  }
  
  
  /**
   * Determines the RoundingMode instance associated with the given name.
   * 
   * @param argName the name of the rounding mode to retrieve; can be null
   * @return an RoundingMode instance, if argName is a recognized rounding mode name; null
   *         otherwise
   */
  public static final RoundingMode getRoundingModeForName(String argName) {
    // Lookup is case-insensitive because keys are stored in upper case; both the enum-style and
    // the old "ROUND_" names are accepted.
    return (argName == null ? null : _roundingModes.get(argName.toUpperCase()));
  }

  
  /**
   * Finds the largest number in the given array.
   * 
   * @param argNumbers the numbers to search for the largest value; can be null
   * @return the largest number in argNumbers. Will be non-null, provided at least one of the
   *         numbers in the array is non-null. If all provided numbers are null or the argument
   *         is null, null is returned.  Does not support arrays that contain null values.
   */
  public static final BigDecimal greatest(BigDecimal... argNumbers) {
    return ObjectUtils.greatest(argNumbers);
  }


  /**
   * Finds the largest number in the given array.
   * 
   * @param argNumbers the numbers to search for the largest value; can be null
   * @return the largest number in argNumbers. Will be non-null, provided at least one of the
   *         numbers in the array is non-null. If all provided numbers are null or the argument
   *         is null, null is returned.  Does not support arrays that contain null values.
   */
  public static final <N extends Comparable<N>> N greatest(N... argNumbers) {
    return ObjectUtils.greatest(argNumbers);
  }

  
  /**
   * Returns whether or not argDividend is evenly divided into argDivisor.  That is, this
   * returns true if and only if argDividend divides into argDivisor leaving a remainder
   * of zero.
   * 
   * @param argDivisor The number to be divided.
   * @param argDividend The number used in the division.
   * @return true if argDividend divides into argDivisor leaving no remainder.
   */
  public static final boolean isEvenlyDivisible(BigDecimal argDivisor, BigDecimal argDividend) {
    // Divides to a whole quotient, then checks that quotient times argDividend gives back
    // argDivisor. 10 and 4 give quotient 2 (HALF_EVEN of 2.5), 8 differs from 10, so false. A zero
    // argDividend throws ArithmeticException.
    BigDecimal quotient = argDivisor.divide(argDividend, 0, RoundingMode.HALF_EVEN);
    BigDecimal compareValue = quotient.multiply(argDividend);
    return argDivisor.compareTo(compareValue) == 0;
  }


  /**
   * Determines whether one big decimal is greater than another.
   * 
   * @param argNumber1 one number to compare; can be null
   * @param argNumber2 another number to compare; can be null
   * @return true if argNumber1 is greater than argNumber2; false otherwise
   */
  public static final boolean isGreaterThan(BigDecimal argNumber1, BigDecimal argNumber2) {
    // A null argument counts as zero in all four comparison methods, so isGreaterThan(null, -1) is
    // true.
    return nonNull(argNumber1).compareTo(nonNull(argNumber2)) > 0;
  }

  
  /**
   * Determines whether one big decimal is greater than or equal to another.
   * 
   * @param argNumber1 one number to compare; can be null
   * @param argNumber2 another number to compare; can be null
   * @return true if argNumber1 is greater than or equal to argNumber2; false otherwise
   */
  public static final boolean isGreaterThanOrEqual(BigDecimal argNumber1, BigDecimal argNumber2) {
    return nonNull(argNumber1).compareTo(nonNull(argNumber2)) >= 0;
  }


  /**
   * Determines whether a string can be parsed into an integer via Integer.parseInt.
   * 
   * @param s the string to parse; can be null
   * @return true if s can be parsed as an integer; false otherwise
   */
  public static final boolean isInteger(String s) {
    try {
      Integer.parseInt(s);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }
  
  
  /**
   * Determines whether one big decimal is less than another.
   * 
   * @param argNumber1 one number to compare; can be null
   * @param argNumber2 another number to compare; can be null
   * @return true if argNumber1 is less than argNumber2; false otherwise
   */
  public static final boolean isLessThan(BigDecimal argNumber1, BigDecimal argNumber2) {
    return nonNull(argNumber1).compareTo(nonNull(argNumber2)) < 0;
  }
  
  
  /**
   * Determines whether one big decimal is less than or equal to another.
   * 
   * @param argNumber1 one number to compare; can be null
   * @param argNumber2 another number to compare; can be null
   * @return true if argNumber1 is less than or equal to argNumber2; false otherwise
   */
  public static final boolean isLessThanOrEqual(BigDecimal argNumber1, BigDecimal argNumber2) {
    return nonNull(argNumber1).compareTo(nonNull(argNumber2)) <= 0;
  }


  /**
   * Determines whether argNumber is negative.
   * 
   * @param argNumber the number to check; can be null
   * @return true if argNumber is non-null and below zero; false otherwise
   */
  public static final boolean isNegative(BigDecimal argNumber) {
    if (argNumber == null) {
      return false;
    }
    return (argNumber.compareTo(ZERO) < 0);
  }
  
  
  /**
   * Determines whether argNumber is zero or higher.
   * 
   * @param argNumber the number to check; can be null
   * @return true if argNumber is null, zero or above zero; false otherwise
   */
  public static final boolean isNonNegative(BigDecimal argNumber) {
    if (argNumber == null) {
      return true;
    }
    return (argNumber.compareTo(ZERO) >= 0);
  }
  
  
  /**
   * Determines whether argNumber is zero or lower.
   * 
   * @param argNumber the number to check; can be null
   * @return true if argNumber is null, zero or below zero; false otherwise
   */
  public static final boolean isNonPositive(BigDecimal argNumber) {
    if (argNumber == null) {
      return true;
    }
    return (argNumber.compareTo(ZERO) <= 0);
  }

  
  /**
   * Determines whether argNumber is positive.
   * 
   * @param argNumber the number to check; can be null
   * @return true if argNumber is non-null and above zero; false otherwise
   */
  public static final boolean isPositive(BigDecimal argNumber) {
    if (argNumber == null) {
      return false;
    }
    return (argNumber.compareTo(ZERO) > 0);
  }

  
  /**
   * Determines whether argNumber is zero.
   * 
   * @param argNumber the number to check; can be null
   * @return true if argNumber is non-null and zero; false otherwise
   */
  public static final boolean isZero(BigDecimal argNumber) {
    if (argNumber == null) {
      return false;
    }
    // compareTo ignores scale, so 0.00 counts as zero, unlike equals.
    return ZERO.compareTo(argNumber) == 0;
  }
  
  
  /**
   * Determines whether argNumber is zero or null.
   * 
   * @param argNumber the number to check; can be null
   * @return true if argNumber is null or zero; false otherwise
   */
  public static final boolean isZeroOrNull(BigDecimal argNumber) {
    return argNumber == null || isZero(argNumber);
  }
  

  /**
   * Finds the smallest number in the given array.
   * 
   * @param argNumbers the numbers to search for the smallest value; can be null
   * @return the smallest number in argNumbers. Will be non-null, provided at least one of the
   *         numbers in the array is non-null. If all provided numbers are null or the argument
   *         is null, null is returned.  Does not support arrays that contain null values.
   */
  public static final BigDecimal least(BigDecimal... argNumbers) {
    return ObjectUtils.least(argNumbers);
  }


  /**
   * Finds the smallest number in the given array.
   * 
   * @param argNumbers the numbers to search for the smallest value; can be null
   * @return the smallest number in argNumbers. Will be non-null, provided at least one of the
   *         numbers in the array is non-null. If all provided numbers are null or the argument
   *         is null, null is returned.  Does not support arrays that contain null values.
   */
  public static final <N extends Comparable<N>> N least(N... argNumbers) {
    return ObjectUtils.least(argNumbers);
  }

  
  /**
   * Finds the smallest non-null number in the given array.
   * 
   * @param argNumbers the numbers to search for the smallest value; can be null
   * @return the smallest non-null number in argNumbers. Will be non-null unless all numbers in
   *         the array are null or the argument is null.
   */
  public static final BigDecimal leastNonNull(BigDecimal... argNumbers) {
    return ObjectUtils.leastNonNull(argNumbers);
  }
  
  
  /**
   * Finds the smallest non-null number in the given array.
   * 
   * @param argNumbers the numbers to search for the smallest value; can be null
   * @return the smallest non-null number in argNumbers. Will be non-null unless all numbers in
   *         the array are null or the argument is null.
   */
  public static final <N extends Comparable<N>> N leastNonNull(N... argNumbers) {
    return ObjectUtils.leastNonNull(argNumbers);
  }
  

  /**
   * Returns argNumber if it's non-null; otherwise, ZERO is returned.
   * 
   * @param argNumber may or may not be provided
   * @return argNumber or ZERO, neither of which will be null
   */
  public static final BigDecimal nonNull(BigDecimal argNumber) {
    return (argNumber != null ? argNumber : ZERO);
  }


  /**
   * This rounds the passed decimal value to rounding discreet values based on the number of digits
   * to the right of the decimal point. If the number is larger than one, the digits to the left of
   * the point are unaffected. For example, 125.39732, with argDigits = 1, and
   * argRoundingMode = ROUND_DOWN will result in the value 125.3. If argDigits = 3, and
   * argRoundingMode = ROUND_UP, then the result will be 125.398.
   * 
   * @param argValue the value to round
   * @param argDigits the number of digits to keep to the right of the decimal
   * @param argRoundingMode the rounding mode
   * @return the rounded value
   */
  public static final BigDecimal roundFractional(BigDecimal argValue, int argDigits,
      RoundingMode argRoundingMode) {
    if (argValue == null) {
      return BigDecimal.ZERO;
    }
    // Only a value with more than argDigits decimals is rounded; a shorter one is kept as it is.
    return (argValue.scale() > argDigits) ? argValue.setScale(argDigits, argRoundingMode)
        : argValue;
  }

  
  /**
   * This rounds the passed decimal value to the nearest integer specified by the roundToValue
   * argument, based on the given rounding mode. The resulting BigDecimal has the same
   * scale as the original argument.
   * 
   * @param argValue
   *          The value to round
   * @param argRoundToValue
   *          The value to round to
   * @param argRoundingMode
   *          The rounding mode
   * @return The rounded value
   */
  public static BigDecimal roundTo(final BigDecimal argValue, final int argRoundToValue,
      final int argRoundingMode) {
    return roundTo(argValue, argRoundToValue, RoundingMode.valueOf(argRoundingMode), argValue.scale());
  }
  
  
  /**
   * This rounds the passed decimal value to the nearest integer specified by the roundToValue
   * argument, based on the given rounding mode. The resulting BigDecimal has the scale
   * given by argRoundingScale, limited to the scale of argValue.
   * 
   * @param argValue
   *          The value to round
   * @param argRoundToValue
   *          The value to round to
   * @param argRoundingMode
   *          The rounding mode
   * @param argRoundingScale
   *          The rounding scale
   * @return The rounded value
   */
  public static BigDecimal roundTo(final BigDecimal argValue, final int argRoundToValue,
      final int argRoundingMode, final int argRoundingScale) {
    return roundTo(argValue, argRoundToValue, RoundingMode.valueOf(argRoundingMode), 
        argRoundingScale);
  }
  
  
  /**
   * This rounds the passed decimal value to the nearest integer specified by the roundToValue
   * argument, based on the given rounding mode. The resulting BigDecimal has the same
   * scale as the original argument.
   * 
   * @param argValue
   *          The value to round
   * @param argRoundToValue
   *          The value to round to
   * @param argRoundingMode
   *          The rounding mode
   * @return The rounded value
   */
  public static BigDecimal roundTo(final BigDecimal argValue, final int argRoundToValue,
      final RoundingMode argRoundingMode) {
    return roundTo(argValue, argRoundToValue, argRoundingMode, argValue.scale());
  }
 
  
  /**
   * This rounds the passed decimal value to the nearest integer specified by the roundToValue
   * argument, based on the given rounding mode. The resulting BigDecimal has the scale
   * given by argRoundingScale, limited to the scale of argValue.
   * 
   * @param argValue
   *          The value to round
   * @param argRoundToValue
   *          The value to round to
   * @param argRoundingMode
   *          The rounding mode
   * @param argRoundingScale
   *          The rounding scale
   * @return The rounded value
   */
  public static BigDecimal roundTo(final BigDecimal argValue, final int argRoundToValue,
      final RoundingMode argRoundingMode, final int argRoundingScale) {
    // The scale never exceeds argValue's own scale, so a coarse input is not padded with extra
    // decimals.
    final int roundingScale = Math.min(argRoundingScale, argValue.scale());
    final double scaleFactor = Math.pow(10, roundingScale);
    int wholeAmount;
    double fractionalAmount;
    wholeAmount = argValue.intValue();
    // Extracts the fraction scaled by the rounding scale: 12.37 at scale 2 gives 37, 12.375 gives
    // 37.5, which the step rounding below rounds with argRoundingMode. intValue truncates, so the
    // whole part must fit in an int.
    fractionalAmount = argValue.subtract(new BigDecimal(wholeAmount)).multiply(
        new BigDecimal(scaleFactor)).doubleValue();
    BigDecimal part = ZERO;
    if (argRoundToValue != 0) {
      // Counts how many argRoundToValue steps the fraction holds; a step of 0 leaves part at zero,
      // which drops the fraction entirely.
      part = new BigDecimal(fractionalAmount / argRoundToValue);
    }
    part = part.setScale(0, argRoundingMode);
    // Rebuilds the rounded fraction: 37 with step 5 and HALF_UP gives 7.4, rounded to 7, then
    // 7*5/100 = 0.35, so 12.37 becomes 12.35. Done in BigDecimal, so no binary noise reaches the
    // final setScale.
    final BigDecimal fraction =
        BigDecimal.valueOf((long) part.intValue() * argRoundToValue, roundingScale);
    final BigDecimal result = new BigDecimal(wholeAmount).add(fraction);
    return result.setScale(roundingScale, argRoundingMode);
  }

  
  /**
   * Sums the given numbers.
   * 
   * @param argNumbers the numbers to sum; can be null
   * @return the sum of argNumbers; will be non-null
   */
  public static final BigDecimal sum(BigDecimal... argNumbers) {
    return (argNumbers == null ? ZERO : sum(Arrays.asList(argNumbers)));
  }


  /**
   * Sums the given numbers.
   * 
   * @param argNumbers the numbers to sum; can be null
   * @return the sum of argNumbers; will be non-null
   */
  public static final BigDecimal sum(Iterable<BigDecimal> argNumbers) {
    BigDecimal sum = ZERO;
    if (argNumbers != null) {
      for (BigDecimal number : argNumbers) {
        // add treats null elements as zero, so nulls in the input are skipped rather than failing.
        sum = add(sum, number);
      }
    }
    return sum;
  }
 

  /**
   * Converts numbers to a BigDecimal value with the given scale.
   * 
   * @param argValue the value to convert; can be null
   * @param argScale the scale to use
   * @param argRoundingMode the rounding mode, which is a constant value in BigDecimal; must be
   *                  one of BigDecimal.ROUND_CEILING, BigDecimal.ROUND_DOWN, 
   *                  BigDecimal.ROUND_FLOOR, BigDecimal.ROUND_HALF_DOWN, 
   *                  BigDecimal.ROUND_HALF_EVEN, BigDecimal.ROUND_HALF_UP, 
   *                  BigDecimal.ROUND_UNNECESSARY, or BigDecimal.ROUND_UP
   * @return null, if argValue == null; otherwise, a BigDecimal instance
   */
  public static BigDecimal toBigDecimal(Number argValue, int argScale, int argRoundingMode) {
    return toBigDecimal(argValue, argScale, RoundingMode.valueOf(argRoundingMode));
  }
  
  
  /**
   * Converts numbers to a BigDecimal value with the given scale.
   * 
   * @param argValue the value to convert; can be null
   * @param argScale the scale to use
   * @param argRoundingMode the rounding mode
   * @return null, if argValue == null; otherwise, a BigDecimal instance
   */
  public static BigDecimal toBigDecimal(Number argValue, int argScale,
      RoundingMode argRoundingMode) {
    if (argValue == null) {
      return null;
    }
    
    // Long and Integer are converted exactly from the long value, avoiding the string round trip
    // used for other types.
    if ((argValue instanceof Long)||(argValue instanceof Integer)) {
      return BigDecimal.valueOf(argValue.longValue()).setScale(argScale, argRoundingMode);
    }
    else if (argValue instanceof BigInteger) {
      return new BigDecimal((BigInteger)argValue, 0).setScale(argScale, argRoundingMode);
    }
    else {
      // Converting through toString keeps the decimal text of Double or Float values (0.1 stays
      // 0.1) instead of their exact binary expansion; NaN or infinity throws
      // NumberFormatException.
      return new BigDecimal(argValue.toString()).setScale(argScale, argRoundingMode);
    }
  }

  
  /**
   * Converts a number to a big decimal using the default number format for the given locale.
   * 
   * @param argValue the value to parse; can be null
   * @param argLocale the locale in whose format to parse
   * @return the parse result
   */
  public static BigDecimal toBigDecimal(String argValue, Locale argLocale) {
    if (StringUtils.isEmpty(argValue)) {
      return ZERO;
    }
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(argLocale);
    String currencySymbol = symbols.getCurrencySymbol();    
    String intlCurrencySymbol = symbols.getInternationalCurrencySymbol();
    NumberFormat format = null;
    // A currency format is chosen only when the text shows the locale's currency symbol or code,
    // because the plain number format stops parsing at such symbols.
    if (argValue.indexOf(currencySymbol) >= 0 || argValue.indexOf(intlCurrencySymbol) >= 0) {
      format = NumberFormat.getCurrencyInstance(argLocale);
    }
    else {    
      format = NumberFormat.getInstance(argLocale);
    }
    return toBigDecimal(argValue, format);
  }
  
  
  /**
   * Converts a string to a BigDecimal using the given format. If an error occurs during parsing,
   * a zero value is returned.
   * 
   * @param argValue the value to convert; can be null
   * @param argFormat the format with which to parse argValue; can be null
   * @return the result of the conversion; will be non-null
   */
  public static BigDecimal toBigDecimal(String argValue, NumberFormat argFormat) {
    return toBigDecimal(argValue, argFormat, ZERO);
  }
  
  
  /**
   * Converts a string to a BigDecimal using the given format. If an error occurs during
   * parsing, argDefault is returned.
   * 
   * @param argValue the value to convert; can be null
   * @param argFormat the format with which to parse argValue; can be null
   * @param argDefault the default value to use if parsing argValue fails; can be null
   * @return the result of the conversion; can be a null value if argDefault is null
   */
  public static BigDecimal toBigDecimal(String argValue, 
      NumberFormat argFormat, BigDecimal argDefault) {
    if (argFormat == null || StringUtils.isEmpty(argValue)) {
      return argDefault;
    }
        
    try {
      // Scale follows the format's maximum fraction digits, rounding HALF_UP; parse reads only a
      // leading prefix, so trailing text is ignored rather than failing.
      return toBigDecimal(argFormat.parse(argValue), 
          argFormat.getMaximumFractionDigits(), RoundingMode.HALF_UP);
    }
    catch (ParseException ex) {
      logger_.warn("Could not convert [" + argValue + "] to a big decimal!");
      return argDefault;
    }
  }

  /**
   * This class cannot be instantiated.  Use only static member functions.
   */
  private NumberUtils() {}

}

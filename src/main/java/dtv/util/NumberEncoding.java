package dtv.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * NumberEncoding contains routines for base encoding/decoding. It is useful for ensuring data is
 * correctly entered.
 */
public final class NumberEncoding {
  
  /**
   * The set of printable characters to be used as digits when encoding numbers. This set seems user proof and the remaining characters are
   * similar enough to be confused by users entering data.
   */
  private static final String ENCODED_CHAR_SET = "134679ACDEFGHIJKLMNPQRTWXY";

  
  /**
   * The standard 0-base digits used inside the Java runtime.
   */
  private static final String DECODED_CHAR_SET = "0123456789abcdefghijklmnop";

  
  /**
   * This is the base of the encoded characters.
   */
  public static final int BASE = ENCODED_CHAR_SET.length();

  
  /**
   * Starting value of every checksum sum, so an empty string still yields a defined check digit;
   * changing it invalidates every checksum already issued.
   */
  private static final int CHECKSUM_SEED = 13;
  
  private static final Logger logger_ = Logger.getLogger(NumberEncoding.class);

  /**
   * One shared Calendar holds the time zone and calendar rules for every encodeDate call; it is
   * mutable, so encodeDate is synchronized.
   */
  private static final Calendar CALENDER = Calendar.getInstance();

  /**
   * Called to add a simple checksum and append at the end of the string
   * 
   * @param sb
   * @return
   */
  public static final StringBuffer addChecksum(StringBuffer sb) {
    return addChecksum(sb, BASE);
  }
  
  /**
   * Called to add a simple checksum and append at the end of the string
   * 
   * @param sb
   * @return
   */
  public static final StringBuffer addChecksum(StringBuffer sb, int argBase) {
    // Weighted sum: each character code is multiplied by its 1-based position, so swapped
    // characters usually change the result. For "AB" with seed 13: 13 + 65*1 + 66*2 = 210.
    int checksum = CHECKSUM_SEED;
    logger_.debug("before adding checksum: '"+sb+"'");
    for (int i = 0; i < sb.length(); i++) {
      checksum += sb.charAt(i) * (i+1);
    }
    // Reduces the sum to a single digit below argBase; 210 % 26 = 2. The sum stays non-negative
    // for ordinary lengths, so the remainder is a valid digit.
    int truncatedChecksum = checksum % argBase;
    logger_.debug("truncatedChecksum  = " + truncatedChecksum);
    // The digit is written in argBase and then mapped through the encoded set, so argBase must not
    // exceed BASE, or the digit has no encoded counterpart.
    String checksumChar = Integer.toString(truncatedChecksum, argBase);
    logger_.debug("checksumChar    = '"+checksumChar+"'");
    sb.append(encodeBaseChar(checksumChar.charAt(0)));
    logger_.debug("after adding checksum: '"+sb+"'");
    return sb;
  }
  
  /**
   * Called to add a simple checksum and append at the end of the string
   * 
   * @param sb
   * @return
   */
  public static final StringBuilder addChecksum(StringBuilder sb) {
    return addChecksum(sb, BASE);
  }
  
  /**
   * Called to add a simple checksum and append at the end of the string
   * 
   * @param sb
   * @return
   */
  public static final StringBuilder addChecksum(StringBuilder sb, int argBase) {
    // Same weighted-sum rule as the StringBuffer overload; both must stay identical to
    // verifyChecksum or issued codes will fail verification.
    int checksum = CHECKSUM_SEED;
    logger_.debug("before adding checksum: '"+sb+"'");
    for (int i = 0; i < sb.length(); i++) {
      checksum += sb.charAt(i) * (i+1);
    }
    int truncatedChecksum = checksum % argBase;
    logger_.debug("truncatedChecksum  = " + truncatedChecksum);
    String checksumChar = Integer.toString(truncatedChecksum, argBase);
    logger_.debug("checksumChar    = '"+checksumChar+"'");
    sb.append(encodeBaseChar(checksumChar.charAt(0)));
    logger_.debug("after adding checksum: '"+sb+"'");
    return sb;
  }

  
  /**
   * Calculates a checksum character for the string in sb and appends the result to sb. The
   * checksum is calculated using a circular exclusive-OR function.
   * 
   * @param sb
   *          The string for which to calculate the checksum.
   * @return The StringBuffer passed in, with the checksum appended to it.
   */
  public static final StringBuffer addXorChecksum(StringBuffer sb) {
    char sum = calcXorChecksum(sb);
    sb.append(sum);
    logger_.debug("after adding checksum: '"+sb+"'");
    return sb;
  }

  
  /**
   * Calculates a checksum character for the string in sb and appends the result to sb. The
   * checksum is calculated using a circular exclusive-OR function.
   * 
   * @param sb
   *          The string for which to calculate the checksum.
   * @return The StringBuilder passed in, with the checksum appended to it.
   */
  public static final StringBuilder addXorChecksum(StringBuilder sb) {
    char sum = calcXorChecksum(sb);
    sb.append(sum);
    logger_.debug("after adding checksum: '"+sb+"'");
    return sb;
  }

  
  /**
   * Calculates a single character checksum for the given CharSequence. The checksum is
   * calculated using a circular exclusive-OR function.
   * 
   * @param s
   *          The string for which to calculate the checksum.
   * @return The checksum character for that string.
   */
  public static final char calcXorChecksum(CharSequence s) {
    int checksum = CHECKSUM_SEED;
    for (int i = 0; i < s.length(); i++) {
      // XOR of position-weighted codes instead of a sum; the result is still non-negative, so the
      // modulo below always gives a digit from 0 to BASE-1.
      checksum ^= s.charAt(i) * (i+1);
    }
    int truncatedChecksum = checksum % BASE;
    String checksumChar = Integer.toString(truncatedChecksum, BASE);
    return encodeBaseChar(checksumChar.charAt(0));
  }
  

  /**
   * Called to decode a date and return a <code>Date</code>.
   * 
   * @param data the encoded date; the low 9 bits hold the day of the year, the rest the year
   * @return the decoded date
   */
  public static final Date decodeDate(String data) {
    logger_.debug("decoding date:"+data);
    long d = decodeLong(data);
    // The low 9 bits hold the day of year (1 to 366 fits, since 511 is the largest 9-bit value);
    // the bits above hold the year, mirroring encodeDate.
    int dayofyear = (int) (d & 511);
    logger_.debug("day of year = "+dayofyear);
    int year = (int)(d >> 9);
    logger_.debug("year="+year); 
    Date rtn = DateUtils.dateForYearAndDayOfYear(year, dayofyear);
    logger_.debug("decoded date="+rtn);
    return rtn;
  }
 
  
  /**
   * Called to translate a base encoded string back into the number it represents.
   * 
   * @param argNumber
   *          The encoded number
   * @return the decoded number
   * @throws NumberFormatException if the string contains characters outside the encoded set
   */
  public static final long decodeLong(String argNumber) {
    StringBuilder sb = new StringBuilder(argNumber);
    try {
      for (int i = 0; i < sb.length(); i++) {
        // Each encoded character is mapped back to its standard digit; a character outside the
        // encoded set makes indexOf return -1 and charAt throw, which is rethrown below as
        // NumberFormatException.
        sb.setCharAt(i, decodeBaseChar(sb.charAt(i)));
      }
    }
    catch (Exception ex) {
      NumberFormatException nfex = new NumberFormatException(argNumber);
      nfex.initCause(ex);
      throw nfex;
    }
    // Parsing in BASE turns the standard-digit string back into the value; a value beyond the long
    // range also raises NumberFormatException.
    return Long.parseLong(sb.toString(), BASE);
  }

  
  /**
   * Called to take in a date and return a base encoded string with a fixed length representing the date. The day of the year is stored in
   * the low 9 bits and the year in the bits above them.
   * 
   * @param date
   *          The date to translate
   * @param argLength
   *          The length of the resulting string
   * @return
   */
  public static final synchronized String encodeDate(Date date, int argLength) {
    logger_.debug("encoding date:"+date);
    CALENDER.setTime(date);
    int dayofyear = CALENDER.get(Calendar.DAY_OF_YEAR);
    logger_.debug("day of year="+dayofyear);
    int year = CALENDER.get(Calendar.YEAR);
    logger_.debug("year="+year);
    // Packs the date: for day 32 of year 2000, 32 + (2000 << 9) = 1024032. The result is cut to
    // argLength, so a length too short for the value loses high digits.
    String rtn = encodeLong(dayofyear + (year << 9), argLength);
    logger_.debug("encoded date="+rtn);
    return StringUtils.left(rtn, argLength);
  }


  /**
   * Called to take in a number and return a string of the given length that represents it using
   * the encoded character set.
   * 
   * @param argNumber
   *          The number to translate
   * @param argLength
   *          The length of the resulting string
   * @return
   */
  public static final String encodeLong(long argNumber, int argLength) {
    logger_.debug("encoding "+argNumber);
    // Java's radix digits are used first, then each is translated through the encoded set;
    // DECODED_CHAR_SET must match Java's lower-case digit order for this to work.
    StringBuffer sb = new StringBuffer(Long.toString(argNumber, BASE));
    // Padding with '0' gives leading digits that encode to the first encoded character, so every
    // result has exactly argLength characters when the number fits.
    StringUtils.leftPad(sb, argLength, '0');
    // Only the first argLength characters are translated; with argLength 0 nothing is translated
    // or kept, so the result is always empty.
    for (int i = 0; i < argLength; i++) {
      sb.setCharAt(i, encodeBaseChar(sb.charAt(i)));
    }
    return StringUtils.left(sb.toString(), argLength);
  }

  
  /**
   * Called to verify a simple checksum which is the last character based on the rest of the string
   * 
   * @param argData
   * @throws IllegalArgumentException
   */
  public static final void verifyChecksum(String argData) throws IllegalArgumentException {
    verifyChecksum(argData, BASE);
  }
  
  /**
   * Called to verify a simple checksum which is the last character based on the rest of the string
   * 
   * @param argData
   * @throws IllegalArgumentException
   */
  public static final void verifyChecksum(String argData, int argBase) throws IllegalArgumentException {
    int checksum = CHECKSUM_SEED;
    // The last character is the check digit and is excluded from the sum; an empty argData makes
    // charAt(-1) throw below rather than report a bad checksum.
    for (int i = 0; i < argData.length()-1; i++) {
      checksum += argData.charAt(i) * (i+1);
    }
    String checksumChar = Integer.toString(checksum % argBase, argBase);
    if (encodeBaseChar(checksumChar.charAt(0)) != argData.charAt(argData.length()-1)) {
      throw new IllegalArgumentException("bad checksum");
    }
  }

  
  /**
   * Verifies the integrity of a string to which a checksum was added, and throws an exception if the checksum is invalid. The checksum is
   * calculated using a circular exclusive-OR function.
   * 
   * @param argData
   *          The string of which to verify the checksum contained in the last character of this string.
   * @throws IllegalArgumentException
   *           The data may have been corrupted so that the checksum of the data string does not match the checksum.
   */
  public static final void verifyXorChecksum(String argData) throws IllegalArgumentException {
    // An empty argData makes subSequence(0, -1) throw instead of reporting a bad checksum.
    char sum = calcXorChecksum(argData.subSequence(0, argData.length() - 1));
    if (sum != argData.charAt(argData.length() - 1)) {
      throw new IllegalArgumentException("bad checksum");
    }
  }

  
  /**
   * Translates the base encoded digit into a 0-base character
   * 
   * @param argChar
   * @return
   */
  private static final char decodeBaseChar(char argChar) {
    // Inverse of encodeBaseChar; both depend on the two character sets having the same length and
    // aligned positions.
    return DECODED_CHAR_SET.charAt(ENCODED_CHAR_SET.indexOf(argChar));
  }

  
  /**
   * Translates the base character into the base encoded digit
   * 
   * @param argChar
   * @return
   */
  private static final char encodeBaseChar(char argChar) {
    return ENCODED_CHAR_SET.charAt(DECODED_CHAR_SET.indexOf(argChar));
  }

  
  /**
   * This class contains only static utility methods and should never be instantiated.
   */
  private NumberEncoding() {
  }
  
}

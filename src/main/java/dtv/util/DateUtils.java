package dtv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. All values use the default time zone; dates are written <code>yyyy-MM-dd</code>.
 */
public final class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String ISO_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private DateUtils() {
    }

    /** @return the current time */
    public static Date getNewDate() {
        return new Date();
    }

    /**
     * @param argDate a date
     * @return local midnight of the same day
     */
    public static Date clearTime(Date argDate) {
        return new Date(clearTime(argDate.getTime()));
    }

    /**
     * @param argMillis a time
     * @return local midnight of the same day
     */
    public static long clearTime(long argMillis) {
        Calendar cal = calendar(argMillis);
        // HOUR_OF_DAY is the 24-hour field; HOUR would only clear the 12-hour part.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * @param argMillis a time
     * @return the same time of day on 1970-01-01 (local)
     */
    public static long clearDate(long argMillis) {
        Calendar cal = calendar(argMillis);
        // Only year, month and day are set, so the time fields are kept. Calendar.JANUARY is 0.
        cal.set(1970, Calendar.JANUARY, 1);
        return cal.getTimeInMillis();
    }

    /**
     * @param argMillis a time
     * @return the last millisecond of its minute
     */
    public static long makeEndOfMinute(long argMillis) {
        // The millisecond is set to 999 first, then the second to 59: 10:15:23.400 becomes
        // 10:15:59.999.
        Calendar cal = calendar(makeEndOfSecond(argMillis));
        cal.set(Calendar.SECOND, 59);
        return cal.getTimeInMillis();
    }

    /**
     * @param argMillis a time
     * @return the last millisecond of its second
     */
    public static long makeEndOfSecond(long argMillis) {
        Calendar cal = calendar(argMillis);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /** @return {@link Calendar#DAY_OF_WEEK} of the date (Sunday is 1) */
    public static int getDayOfWeek(Date argDate) {
        return calendar(argDate.getTime()).get(Calendar.DAY_OF_WEEK);
    }

    /** @return {@link Calendar#DAY_OF_YEAR} of the date */
    public static int getDayOfYear(Date argDate) {
        return calendar(argDate.getTime()).get(Calendar.DAY_OF_YEAR);
    }

    /** @return the month of the date, 1 to 12 */
    public static int getMonth(Date argDate) {
        // Calendar.MONTH is 0-based.
        return calendar(argDate.getTime()).get(Calendar.MONTH) + 1;
    }

    /** @return the day of the month of the date, 1 to 31 */
    public static int getDayOfMonth(Date argDate) {
        return calendar(argDate.getTime()).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param argDate a date, may be null
     * @return the date as <code>yyyy-MM-dd</code>, or null for null
     */
    public static String format(Date argDate) {
        // SimpleDateFormat keeps mutable state, so each call creates its own instance rather than
        // sharing one between threads.
        return argDate == null ? null : new SimpleDateFormat(DATE_FORMAT).format(argDate);
    }

    /**
     * @param argText a date written <code>yyyy-MM-dd</code>, may be null
     * @return the date, or null when the text is null or cannot be parsed
     */
    public static Date parseDate(String argText) {
        if (argText == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            // Non-lenient parsing rejects impossible values such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            // Surrounding whitespace is trimmed. DateFormat.parse reads from the start and ignores
            // trailing text, so "2024-01-05x" still parses.
            return format.parse(argText.trim());
        }
        catch (ParseException ex) {
            return null;
        }
    }

    /** @return the date as <code>yyyy-MM-dd'T'HH:mm:ss</code> */
    public static String formatIsoDateTime(Date argDate) {
        return new SimpleDateFormat(ISO_DATE_TIME_FORMAT).format(argDate);
    }

    /**
     * @param argDate a date, may be null
     * @return the date as the int yyyyMMdd, or 0 for null
     */
    public static int date2DateInt(Date argDate) {
        if (argDate == null) {
            return 0;
        }
        Calendar cal = calendar(argDate.getTime());
        // For example, year 9999, month 12 and day 31 give 99991231.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param argDateInt a date as the int yyyyMMdd
     * @return local midnight of that date, or null for 0 or less
     */
    public static Date dateInt2Date(int argDateInt) {
        if (argDateInt <= 0) {
            return null;
        }
        // Starts from the epoch so that every field not set below has a defined value. The epoch's
        // local time of day, which is non-zero outside UTC, is cleared afterwards.
        Calendar cal = calendar(0);
        // The month is made 0-based. The lenient Calendar rolls out-of-range parts over, so month
        // 13 becomes January of the next year.
        cal.set(argDateInt / 10000, argDateInt / 100 % 100 - 1, argDateInt % 100);
        return new Date(clearTime(cal.getTimeInMillis()));
    }

    /**
     * @param argDate a date
     * @return its time of day as the int HHmmssSSS
     */
    public static int date2TimeInt(Date argDate) {
        Calendar cal = calendar(argDate.getTime());
        // 13:05:09.250 gives 130509250; the largest value, 235959999, fits in an int.
        return ((cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE)) * 100 + cal.get(Calendar.SECOND)) * 1000
                + cal.get(Calendar.MILLISECOND);
    }

    /** @return a new date far in the future (9999-12-31) */
    public static Date getFarFutureDate() {
        // A new Date is returned each time because Date is mutable.
        return dateInt2Date(99991231);
    }

    /** @return a new date far in the past (1900-01-01) */
    public static Date getFarPastDate() {
        return dateInt2Date(19000101);
    }

    /**
     * @param argYear the year
     * @param argDayOfYear the day of the year, 1 based
     * @return local midnight of that day
     */
    public static Date dateForYearAndDayOfYear(int argYear, int argDayOfYear) {
        Calendar cal = calendar(0);
        cal.set(Calendar.YEAR, argYear);
        // Setting DAY_OF_YEAR after YEAR makes the calendar resolve the date from those two
        // fields. Day 0, or a day past the year's end, rolls into the next or previous year.
        cal.set(Calendar.DAY_OF_YEAR, argDayOfYear);
        return new Date(clearTime(cal.getTimeInMillis()));
    }

    private static Calendar calendar(long argMillis) {
        // Each call gets a new Calendar in the default time zone and locale, so the results depend
        // on the host settings.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(argMillis);
        return cal;
    }
}

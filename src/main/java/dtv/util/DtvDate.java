package dtv.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <code>DtvDate</code> add date functionality to  
 * <code>java.sql.Timestamp</code>. 
 */
public class DtvDate extends Timestamp implements Serializable {

  private static final long serialVersionUID = 187426736L;

  /**
   * Ensure that every value in the query parameters that's a <tt>Date</tt> is
   * a <tt>DtvDate</tt>.
   * 
   * @param argParams query parameters whose <tt>Date</tt> values should be
   * converted to <tt>DtvDate</tt> objects.
   * 
   * @return a <tt>Map</tt> of parameters whose <tt>Date</tt> objects have been
   * converted to <tt>DtvDate</tt> objects. This <tt>Map</tt> is the same one
   * that was passed in as <code>argParams</code> if it was not <tt>null</tt>.
   */
  public static final Map<String, Object> ensureProperDates(Map<String, Object> argParams) {
    Object val;

    if (argParams == null) {
      argParams = new HashMap<String, Object>();
    }

    if (!argParams.isEmpty()) {
      Set<Map.Entry<String, Object>> entrySet = argParams.entrySet();

      for (Map.Entry<String, Object> e : entrySet) {
        val = e.getValue();

        // Entries are replaced in place through setValue, so the caller's map is changed.
        if (val instanceof Date && !(val instanceof DtvDate)) {
          val = new DtvDate(((Date) val).getTime());
          e.setValue(val);
        }
      }
    }

    return argParams;
  }

  /**
   * Prints the local time zone and daylight saving offsets, then the date
   * restored from the serialized time given as the first argument.
   * 
   * @param argv - the serialized time in milliseconds as the first element.
   */
  public static void main(String[] argv) {
    if (argv == null || argv.length == 0) {
      System.out.println("No args present. Please pass GMT time in milliseconds.");
      return;
    }

    try {
      DtvDate date = new DtvDate();
      Calendar cal = Calendar.getInstance();

      long timeZoneOffset = cal.get(Calendar.ZONE_OFFSET);
      // Integer division truncates, so a +5:30 offset is printed as 5 hrs.
      long timeZoneOffestHours = timeZoneOffset / 1000 / 60 / 60;
      System.out.println("Timezone Offset: " + timeZoneOffset + " (" + timeZoneOffestHours + " hrs)");

      long daylightSavingsOffest = cal.get(Calendar.DST_OFFSET);
      long daylightSavingsOffestHours = daylightSavingsOffest / 1000 / 60 / 60;
      System.out.println("Daylight Saving Offset: " + daylightSavingsOffest + " (" + daylightSavingsOffestHours
          + " hrs)");

      date.setTimeFromSerialization(Long.parseLong(argv[0]));
      System.out.println(date);
    } catch (Exception ee) {
      ee.printStackTrace();
    }
  }

  /**
   * Creates a new date object from the current time in milliseconds.
   */
  public DtvDate() {
    super(System.currentTimeMillis());
  }

  /**
   * Creates a new <code>DtvDate</code> from a <code>java.util.Date</code>.
   * 
   * @param argDate used to initialize the DtvDate.
   */
  public DtvDate(Date argDate) {
    super(argDate.getTime());
  }

  /**
   * Creates a new DtvDate from the time in milliseconds since January 1, 1970,
   * 00:00:00 GMT.
   * 
   * @param argTime milliseconds since January 1, 1970, 00:00:00 GMT
   */
  public DtvDate(long argTime) {
    super(argTime);
  }

  public DtvDate clearDate() {
    return new DtvDate(DateUtils.clearDate(getTime()));
  }

  public DtvDate clearTime() {
    return new DtvDate(DateUtils.clearTime(getTime()));
  }

  /**
   * Tests whether <code>argToCompare</code> is a <code>DtvDate</code> equal to
   * this timestamp.
   * 
   * @param argToCompare The argument to test this timestamp's value against.
   * @return True if the timestamps represent the same time
   */
  @Override
  public boolean equals(Object argToCompare) {
    // Only other DtvDate instances can be equal, so a plain Timestamp with the same time is not
    // equal to a DtvDate; this is not symmetric with Timestamp.equals.
    return (argToCompare instanceof DtvDate) ? super.equals(argToCompare) : false;
  }

  /**
   * Returns the day of the week based on this timestamp.
   * 
   * @return An integer value representing the day of the week.
   */
  public int getDayOfWeek() {
    return DateUtils.getDayOfWeek(this);
  }

  /**
   * Returns the day of the year based on this timestamp.
   * 
   * @return the day of the year
   * 
   * @see Calendar#DAY_OF_YEAR
   */
  public int getDayOfYear() {
    return DateUtils.getDayOfYear(this);
  }

  /**
   * Returns a new <code>DtvDate</code> with the seconds and milliseconds of
   * this date set to the last millisecond of the minute.
   * 
   * @return A new <code>DtvDate</code> with the seconds and milliseconds
   * clipped and set to their maximum values.
   */
  public DtvDate getEndOfMinute() {
    return new DtvDate(DateUtils.makeEndOfMinute(getTime()));
  }

  /**
   * 
   * @return The time shifted by the local time zone and daylight saving
   * offset, as written when this object is serialized.
   */
  public long getTimeSerializable() {
    // The serialized value is local wall-clock milliseconds; for example, in UTC-5 without DST,
    // noon UTC is written 18,000,000 ms smaller.
    return getTime() + getCurrentTimeZoneOffset(getTime());
  }

  /**
   * Returns a new <code>DtvDate</code> with the milliseconds of this date set
   * to their maximum value.
   * 
   * @return A new <code>DtvDate</code> with the milliseconds clipped and set to
   * their maximum values.
   */
  public DtvDate makeEndOfSecond() {
    return new DtvDate(DateUtils.makeEndOfSecond(getTime()));
  }

  /**
   * Sets the time for this Date using a deserialized value.
   * 
   * @param argRawTime
   */
  public void setTimeFromSerialization(long argRawTime) {
    // The offset is taken at the raw local value rather than at the true UTC instant, so results
    // near DST transitions can be an hour off.
    this.setTime(argRawTime - getCurrentTimeZoneOffset(argRawTime));
  }

  /**
   * Returns an integer representing the date.
   * 
   * @return an integer representing the date.
   */
  public int toDateInt() {
    return (DateUtils.date2DateInt(this));
  }

  /**
   * Returns the date as a <code>String</code> using a format specified by
   * <code>DateUtils</code>.
   * 
   * @return a <code>String</code>
   * @see DateUtils
   */
  public String toIsoDateString() {
    return (DateUtils.format(this));
  }

  /**
   * Returns the date and time as a <code>String</code> using a format specified
   * by <code>DateUtils</code>.
   * 
   * @return a <code>String</code>
   * @see DateUtils
   */
  public String toIsoDateTimeString() {
    return (DateUtils.formatIsoDateTime(this));
  }

  /**
   * Returns an integer representing the time of day.
   * 
   * @return an integer representing the time of day.
   */
  public int toTimeInt() {
    return (DateUtils.date2TimeInt(this));
  }

  /**
   * This returns the zone offset plus the DST offset in effect at that instant, in milliseconds,
   * for the default time zone.
   */
  private int getCurrentTimeZoneOffset(long argCurrentTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(argCurrentTime);
    return cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
  }

  private void readObject(ObjectInputStream argStream)
      throws IOException {
    // No superclass state is read; the reader and writer must keep this single long format, and
    // the nanos field is not restored.
    setTimeFromSerialization(argStream.readLong());
  }

  private void writeObject(ObjectOutputStream argStream)
      throws IOException {
    argStream.writeLong(this.getTimeSerializable());
  }

}

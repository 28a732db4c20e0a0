package dtv.util;

import java.util.Date;

public class DateRange {

  private final Date startDate_;
  private final Date endDate_;

  public DateRange(Date argStart, Date argEnd) {
    this.startDate_ = argStart;
    this.endDate_ = argEnd;
  }

  /**
   * Checks whether a Date falls strictly between the start and end date.
   * A null start or end date leaves that side of the range open.
   *
   * @param argDate the date to check
   * @return <code>true</code> if the date is in the range; <code>false</code>
   * otherwise or if the date is null
   */
  public boolean contains(Date argDate) {
    boolean result;
    // The bounds are exclusive: a date equal to the start or end is not contained.
    if (argDate == null) {
      result = false;
    } else if (getStartDate() == null && getEndDate() == null) {
      result = true;
    } else if (getStartDate() == null) {
      result = argDate.compareTo(getEndDate()) < 0;
    } else if (getEndDate() == null) {
      result = getStartDate().compareTo(argDate) < 0;
    } else {
      result = (argDate.compareTo(getEndDate()) < 0) && getStartDate().compareTo(argDate) < 0;
    }
    return result;
  }

  public Date getEndDate() {
    return endDate_;
  }

  public Date getStartDate() {
    return startDate_;
  }

  @Override
  public String toString() {
    String st = startDate_ != null ? startDate_.toString() : "NULL";
    String end = endDate_ != null ? endDate_.toString() : "NULL";
    return "Start: " + st + " End: " + end;
  }

}

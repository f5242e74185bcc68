package com.dorritix.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calculates time spans.
 */
public class TimeSpan {

  // Time constants
  private static final double MILLIS_PER_MINUTE = 1000 * 60;
  /**
   * Doubles keep fractions until the truncating casts below. The int product 1000*60*60*24*7 =
   * 604,800,000 still fits before conversion.
   */
  private static final double MILLIS_PER_HOUR = 1000 * 60 * 60;
  private static final double MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
  private static final double MILLIS_PER_WEEK = 1000 * 60 * 60 * 24 * 7;

  /**
   * Returns the number of calendar units between two Java Date objects.
   * 
   * @param part
   *          Calendar part by which to calculate, one of Calendar.DATE,
   *          MINUTE, YEAR, etc.
   * @param firstDate
   *          First calendar date and time.
   * @param secondDate
   *          Second calendar date and time.
   * @return The number of <code>part</code> units that it takes to
   *         traverse from one date to the next.
   */
  public static int differenceInCalendarUnits(int part, Date firstDate,
      Date secondDate) {
    // Check special cases, which are those that are independent
    if (part == Calendar.DATE || part == Calendar.HOUR
        || part == Calendar.HOUR_OF_DAY || part == Calendar.MINUTE) {
      // These units are computed from the millisecond difference rather than by stepping the
      // calendar.
      return differenceInFixedUnits(part, firstDate, secondDate);
    }
    // Determine how many times we can jump from one date to the
    // next until we hit --or past-- the end date.
    boolean negative = false;
    GregorianCalendar from = new GregorianCalendar();
    GregorianCalendar to = new GregorianCalendar();

    // Reverse the calendars if the first date is after the second
    // date...
    if (firstDate.after(secondDate)) {
      from.setTime(secondDate);
      to.setTime(firstDate);
      negative = true;
    } else {
      from.setTime(firstDate);
      to.setTime(secondDate);
    }

    int jumps = 0;
    // Steps one unit at a time from the earlier date until reaching or passing the later one, so
    // the cost grows with the count.
    while (from.before(to)) {
      from.add(part, 1);
      jumps++;
    }
    // Adjust down 1 if it's over
    if (jumps > 0 && !Utils.isSameCalendarDay(from, to)) {
      jumps--;
    }

    // Make it negative if we reversed
    if (negative) {
      jumps = -jumps;
    }
    return jumps;
  }

  /**
   * Returns the number of days between two Java Date objects, taking into
   * account daylight savings time.
   * 
   * @param fromDate
   *          First calendar date and time.
   * @param toDate
   *          Second calendar date and time.
   * @return The number of days it takes to go from one date to another.
   */
  public static int daysBetween(Date fromDate, Date toDate) {
    return differenceInFixedUnits(Calendar.DATE, fromDate, toDate);
  }

  /**
   * Returns the number of days between two Java Calendar objects whose
   * time values are ignored, taking into account daylight savings time.
   * 
   * @param fromCal
   *          First calendar date and time.
   * @param toCal
   *          Second calendar date and time.
   * @return The number of days it takes to go from one date to another.
   */
  public static int daysBetweenCalendars(Calendar fromCal,
      Calendar toCal) {
    // Rebuilt at midnight in the default zone, dropping the time of day and each calendar's own
    // zone.
    Calendar fromMidnight = new GregorianCalendar(fromCal.get(Calendar.YEAR),
        fromCal.get(Calendar.MONTH), fromCal
            .get(Calendar.DAY_OF_MONTH));
    Calendar toMidnight = new GregorianCalendar(toCal.get(Calendar.YEAR),
        toCal.get(Calendar.MONTH), toCal.get(Calendar.DAY_OF_MONTH));
    return daysBetween(fromMidnight.getTime(), toMidnight.getTime());
  }

  // Inner private method called to perform all work with fixed
  // lengths of time.
  private static int differenceInFixedUnits(int part, Date firstDate,
      Date secondDate) {

    // Determine the time difference in milliseconds
    boolean negative = false;
    long millis;
    // millis is kept non-negative so truncation works the same in both directions; the sign is
    // applied at the end.
    if (firstDate.after(secondDate)) {
      negative = true;
      millis = firstDate.getTime() - secondDate.getTime();
    } else {
      millis = secondDate.getTime() - firstDate.getTime();
    }

    // Which unit part shall be used to represent the units
    // of the date difference?
    long result = 0;
    switch (part) {
    case Calendar.DATE:
      // Allowance for days shortened by daylight savings
      result = (int) ((millis / MILLIS_PER_DAY) + 0.1);
      break;
    case Calendar.HOUR:
    case Calendar.HOUR_OF_DAY:
      // Truncates toward zero: 119 minutes is 1 hour.
      result = (int) (millis / MILLIS_PER_HOUR);
      break;
    case Calendar.MINUTE:
      result = (int) (millis / MILLIS_PER_MINUTE);
      break;
    default:
      // Not supported
      return 0;
    }

    // Negative'ize?
    if (negative) {
      return (int) -result;
    } else {
      return (int) result;
    }
  }

  // The members above under the names their callers use

  public static int getDaysBetween(Date fromDate, Date toDate) {
    return daysBetween(fromDate, toDate);
  }

  public static int getDaysBetweenCalendars(Calendar fromCal, Calendar toCal) {
    return daysBetweenCalendars(fromCal, toCal);
  }
}

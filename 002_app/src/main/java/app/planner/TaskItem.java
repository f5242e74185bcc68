/*
 * Task record built on CalendarItem. It adds owner, progress, priority, effort, sort key, category
 * and a reminder time held as epoch milliseconds, with 0 for unset. getUserCode returns ownerCode,
 * so the inherited equality, hashing and folder matching key on the owner. Static helpers convert
 * durations between text and minutes, counting a day as eight hours.
 */
package app.planner;

import com.dorritix.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * User project/task related data
 */
public class TaskItem extends CalendarItem {

  public int ownerCode;
  public int progress;
  public int priority;
  public float effort;
  public int sortKey;

  public String category;
  private long reminderMillis;


  public TaskItem(int taskId, int userCode, int ownerCode,
                  int deletedFlag, int flags, String subcategory, String subject, int type, int status,
                  int importance, Date start, Date end, int folderCode, String location, String notes, float effort,
                  Date reminder, Date due, int progress, int priority, int allDay, int colorIndex,
                  int zoneIndex, String contacts, int sortKey) {
    // deletedFlag fills the base recurrenceFlags slot, so canAlsoBeAssigned and hasSyncFlag read
    // its bits.
    super(taskId, userCode, deletedFlag, subject, type, status, importance, flags, allDay,
          colorIndex, start, end, folderCode, zoneIndex, location, notes, contacts);

    this.ownerCode = ownerCode;
    category = subcategory;
    this.effort = effort;
    this.progress = progress;
    this.priority = priority;
    this.sortKey = sortKey;
    setReminder(reminder);
    setDue(due);
  }

  /**
   * getOwnerCode returns the base userCode field while getUserCode returns ownerCode, so this is
   * true when those two fields differ.
   */
  public final boolean isDelegated() { return getUserCode() != getOwnerCode(); }

  public final boolean isOverdue() {
    // An unset end never counts as overdue; otherwise the end is compared with the current time.
    return type != STATE_DONE &&
           getEnd() != null &&
           getEnd().compareTo(Calendar.getInstance().getTime()) < 0;
  }

  @Override
  public int getUserCode() { return ownerCode; }

  @Override
  public final String getCategory() { return category; }

  public final Date getReminder() { return reminderMillis == 0 ? null : new Date(reminderMillis); }

  public final void setReminder(Date reminder) {
    reminderMillis = reminder != null ? reminder.getTime() : 0;
  }

  public final float getEffort() { return effort; }

  @Override
  public String toString() { return subject; }

  public static int packSortKey(int linkCount) {
    // Keeps the last five digits and shifts them four decimal places, so 123456 gives 23456 *
    // 10000 = 234560000. The largest result, 999990000, still fits an int.
    return (linkCount % 100000) * 10000;
  }

  public Date getAlarmTime() {
    return null;
  }

  public final int getSortKey() {
    return sortKey;
  }

  public final String getBodyFromCategory() {
    return stripHeader(getCategory());
  }

  public static String stripHeader(String raw) {
    if (raw == null) {
      return "";
    }
    // The result starts at the first '\r' and keeps it, so "abc\rdef" gives "\rdef". Without a
    // '\r' the result is empty.
    int pos = raw.indexOf('\r');

    if (pos == -1) {
      return "";
    }
    return raw.substring(pos);
  }

  public static int parseDuration(String str) {
    // Returns minutes, with fractions truncated. A null string throws here, outside the try, and
    // any parse failure below returns 0. A bare number counts as hours, so "1.5" gives 90.
    if (str.length() == 0) {
      return 0;
    }
    try {
      int firstPos = str.indexOf(' ');

      if (firstPos == -1) {
        return (int)(Float.parseFloat(str) * 60);
      }
      float val = Float.parseFloat(str.substring(0, firstPos));
      String qual = str.substring(firstPos + 1).toLowerCase();

      // The word after the first space is matched by prefix against the localized min and day
      // texts. A day scales by 8 hours, so 2 days gives 960 minutes, and any other qualifier
      // counts as hours.
      if (qual.startsWith(
          LocaleUtils.getString(
              "Resources/Task/LocaleInfo", "min"))) {
        return (int)val;
      } else if (qual.startsWith(
          LocaleUtils.getString(
              "Resources/Task/LocaleInfo", "day"))) {
        return (int)(val * 8 * 60);
      } else {
        return (int)(val * 60);
      }
    } catch (Throwable t) {
      return 0;
    }
  }

  public static String formatDuration(int duration) {
    String res;
    // At 480 minutes or more, remainders of 0, 2, 4 or 6 hours print as fractional days, so 600
    // gives 1.25 days. Other remainders print whole hours with truncation, so 500 gives 8 hours.
    if (duration >= 8 * 60) {
      if (duration % (8 * 60) == 0 ||
          duration % (8 * 60) == 2 * 60 ||
          duration % (8 * 60) == 4 * 60 ||
          duration % (8 * 60) == 6 * 60) {
        res = Float.toString((float)duration / (8 * 60)) + ' ' +
              LocaleUtils.getString("Resources/Task/LocaleInfo", "days");
      } else {
        res = Integer.toString(duration / 60) + ' ' +
              LocaleUtils.getString("Resources/Task/LocaleInfo", "hours");
      }
    } else if (duration >= 60) {
      // From 60 up, quarter-hour remainders print as decimal hours, so 90 gives 1.5 hours. Other
      // remainders print in minutes, as do all values under 60, negatives included.
      if (duration % 60 == 0 ||
          duration % 60 == 15 ||
          duration % 60 == 30 ||
          duration % 60 == 45) {
        res = Float.toString((float)duration / 60) + ' ' +
              LocaleUtils.getString("Resources/Task/LocaleInfo", "hours");
      } else {
        res = Integer.toString(duration) + ' ' +
              LocaleUtils.getString("Resources/Task/LocaleInfo", "minutes");
      }
    } else {
      res = Integer.toString(duration) + ' ' +
            LocaleUtils.getString("Resources/Task/LocaleInfo", "minutes");
    }
    return res;
  }
}

/*
 * Holds one day-planner record: ids, owner and folder codes, bit-packed flags, text fields, and
 * start, end and due times kept as epoch milliseconds where 0 means unset. Subclasses override
 * hooks such as getRecordKind, getUserCode and getZoneCode, and equals, hashCode, folder matching,
 * time-zone offsets and ordering all read them. Times become default-zone GregorianCalendars to
 * test for midnight, which picks a date-only or a date-time format, and to sort records in
 * compareTo. Notes and contacts pack sections split on '\r', and setAttachments must run before
 * addAttribute.
 */
package app.planner;

import com.dorritix.data.ContactInfoData;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeZoneUtils;
import com.dorritix.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import resources.BundleRegistry;

/**
 * Base class for day-planner records.
 */
public class CalendarItem implements Comparable {

  public final static int KIND_APPOINTMENT = 0;
  public final static int KIND_MEETING = 1;
  public final static int KIND_REMINDER = 2;
  public final static int KIND_EVENT = 3;
  public final static int KIND_NOTE = 4;
  public final static int KIND_ALARM = 5;

  public final static int STATE_OPEN = 0;
  public final static int STATE_DONE = 1;
  public final static int STATE_PENDING = 2;
  public final static int STATE_CANCELLED = 3;

  public int itemId;
  public int userCode;
  public int recurrenceFlags;
  public String subject;
  public int folderCode;

  public short type;
  public short flags;
  public short importance;
  public short status;

  public short allDay;
  public short colorIndex;

  /**
   * Stored as epoch milliseconds with 0 for unset, so a time of exactly the epoch reads back as
   * null from the getters.
   */
  private long startMillis;
  private long endMillis;
  private long dueMillis;

  public short zoneIndex;

  public String location;
  public String notes;
  public String contacts;

  protected boolean attachmentsLoaded = false;
  protected ArrayList attachments;

  /**
   * The two date-time formats are static and shared by all records, and refreshFormats swaps both.
   * The per-instance date-only format below is fetched once at construction and is not refreshed.
   */
  private static DateFormat longDateFormat = BundleRegistry.getDateTimeFormat(true);
  private static DateFormat shortDateFormat = BundleRegistry.getDateTimeFormat(false);
  private DateFormat defaultDateFormat =
    BundleRegistry.getDateFormat();

  public static void refreshFormats() {
    longDateFormat = BundleRegistry.getDateTimeFormat(true);
    shortDateFormat = BundleRegistry.getDateTimeFormat(false);
  }

  public CalendarItem(int itemId, int userCode, int recurrenceFlags, String subject, int type,
                      int flags, int importance, int status, int allDay, int colorIndex, Date startDate, Date endDate,
                      int folderCode, int zoneIndex, String location, String notes,
                      String contacts) {

    this.itemId = itemId;
    this.userCode = userCode;
    this.recurrenceFlags = recurrenceFlags;
    this.subject = subject;

    // The int arguments are narrowed to short, so values outside the short range wrap.
    this.type = (short)type;
    this.importance = (short)importance;
    this.status = (short)status;

    this.flags = (short)flags;
    this.allDay = (short)allDay;
    this.colorIndex = (short)colorIndex;

    this.folderCode = folderCode;
    this.zoneIndex = (short)zoneIndex;

    this.location = location;
    this.notes = notes;
    this.contacts = contacts;

    // Going through the setters maps a null date to 0, the unset marker.
    setStart(startDate);
    setEnd(endDate);
  }

  /**
   * Base records report kind -1, and subclasses return one of the KIND_ values. equals, hashCode,
   * matchesFolder and compareTo all read this value.
   */
  public int getRecordKind() { return -1; }

  public void setAttachments(List attributes) {
    // Copies the given list into a fresh ArrayList, so later changes to the caller's list are not
    // seen. A null list makes addAll throw.
    attachmentsLoaded = true;
    attachments = new ArrayList();
    attachments.addAll(attributes);
  }

  public final boolean canAlsoBeAssigned() {
    // Looks only at the low four bits and is false only when they equal 2. For example, 0x12 gives
    // 2 and false, while 0x13 gives 3 and true.
    return (recurrenceFlags & 15) != 2;
  }
  /**
   * Bit 0 of flags means completed, and bit 4096 (bit 12) of zoneIndex means read-only.
   */
  public final boolean isCompleted() { return (flags & 1) > 0; }
  public final boolean isReadOnly() { return (zoneIndex & 4096) > 0; }

  public final Date getStart() {
    // A new Date is built on each call, so callers can't change the stored time through it.
    return startMillis == 0 ? null : new Date(startMillis);
  }

  public final Date getEnd() {
    return endMillis == 0 ? null : new Date(endMillis);
  }

  public final void setStart(Date start) {
    startMillis = start != null ? start.getTime() : 0L;
  }

  public final void setEnd(Date end) {
    endMillis = end != null ? end.getTime() : 0L;
  }

  public final Date getDue() {
    return dueMillis == 0 ? null : new Date(dueMillis);
  }

  public void setDue(Date due) {
    dueMillis = due != null ? due.getTime() : 0L;
  }

  public final boolean matchesFolder(GroupFolderData group) {
    // A nonzero folder code must match the group's folder and user exactly. getUserCode may be
    // overridden; TaskItem, for example, returns its ownerCode.
    if (getFolderCode() != 0) {
      return getFolderCode() == group.getFolderCode() &&
            getUserCode() == group.getUserCode();
    } else {
      // Folder code 0 means the default folder, whose record type follows the kind: reminders map
      // to TASK, alarms to PROJECT, and everything else to CALENDAR.
      RecordType rt = RecordType.CALENDAR;
      if (getRecordKind() == KIND_REMINDER) {
        rt = rt.TASK;
      } else if (getRecordKind() == KIND_ALARM) {
        rt = rt.PROJECT;
      }
      return group.getRecordType() == rt && group.getFolderCode() == 0 &&
            getUserCode() == group.getUserCode();
    }
  }

  public int getSubKind() { return KIND_APPOINTMENT; }

  public String getCategory() { return ""; }
  public String getDescription() { return ""; }

  public final int getOwnerCode() { return userCode; }
  public int getUserCode() { return userCode; }

  public int getZoneCode() { return 0; }
  public int getRevision() { return 0; }

  public int getOrder() { return 0; }

  public final String getLocation() { return location; }
  public final String getNotes() { return notes; }
  public final String getBody() { return extractBody(getNotes()); }

  /**
   * Null input, or fewer than three '\r' sections, yields an empty array. Otherwise the first two
   * sections hold comma-separated ints and the third holds semicolon-separated names, joined by
   * index. Sections "1,2", "3,4" and "Ann;Bob" give (1,3,Ann) and (2,4,Bob), and the entry count
   * follows the first section.
   */
  public static ContactInfoData[] parseContacts(String raw) {
    if (raw == null) {
      return new ContactInfoData[0];
    }
    String[] sections = StringUtils.split(raw, '\r');
    if (sections.length <= 2) {
      return new ContactInfoData[0];
    }
    try {
      String[] firstNames = StringUtils.split(sections[0], ',');
      String[] lastNames = StringUtils.split(sections[1], ',');
      String[] displayNames = StringUtils.split(sections[2], ';');

      ContactInfoData[] result = new ContactInfoData[firstNames.length];
      for (int i=0; i < firstNames.length; i++) {
        result[i] = new ContactInfoData(Integer.parseInt(firstNames[i]),
		    Integer.parseInt(lastNames[i]), 0, 0, displayNames[i]);

      }
      return result;
    } catch (Throwable e) {
      return new ContactInfoData[0];
    }
  }

  /**
   * Returns the third '\r' section, the text after two header sections. With fewer sections the
   * whole string comes back, and null gives an empty string.
   */
  public static String extractBody(String raw) {
    if (raw == null) {
      return "";
    }
    String[] sections = StringUtils.split(raw, '\r');
    if (sections.length <= 2) {
      return raw;
    }
    return sections[2];
  }

  public final boolean isAttachmentsLoaded() { return attachmentsLoaded; }
  public boolean isExpandable() { return false; }

  public static boolean testSyncBit(int recurrenceFlags) {
        return (recurrenceFlags & 32) > 0;
  }

  public boolean hasSyncFlag() {
    return testSyncBit(recurrenceFlags);
  }

  public final int getTimeZoneOffset(int userZone, Calendar when) {
    // Zone code 0 means the record has no zone of its own, so no adjustment is made. Otherwise
    // user zone 0 stands for the JVM default zone, and both codes index TimeZoneUtils.zoneMap, so
    // they must lie within it.
    if (getZoneCode() == 0) {
      return 0;
    }
    String tz = userZone == 0 ? TimeZone.getDefault().getID()
                              : TimeZoneUtils.zoneMap[userZone];

    return TimeZoneUtils.getAdjustedOffset(
        tz, TimeZoneUtils.zoneMap[getZoneCode()], when);
  }

  public boolean isEditable() { return true; }

  public static boolean sameTimeOfDay(Calendar a, Calendar b) {
      // True only when both calendars sit at hour 0 and minute 0 with equal seconds; milliseconds
      // are not compared.
      return a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY) &&
      a.get(Calendar.HOUR_OF_DAY) == 0 &&
      a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE) &&
      a.get(Calendar.MINUTE) == 0 &&
      a.get(Calendar.SECOND) == b.get(Calendar.SECOND);
  }


  public boolean hasMatchingTimes() {
    //true when start or end is unset, or both fall on midnight
    if (endMillis == 0 || startMillis == 0) {
      return true;
    }
    // The constructor date is replaced at once by setTimeInMillis. The calendar keeps the default
    // time zone, so midnight here means local midnight.
    Calendar from = new GregorianCalendar(1970, 1, 1);
    Calendar to = new GregorianCalendar(1970, 1, 1);
    from.setTimeInMillis(startMillis);
    to.setTimeInMillis(endMillis);
    return sameTimeOfDay(from, to);
  }

  public final DateFormat getDateFormat(boolean descriptive, boolean ignoreEnd) {
    // Midnight-aligned or partly unset records get the date-only format; the others get the long
    // or short date-time format, chosen by descriptive.
    if (hasMatchingTimes()) {
      return defaultDateFormat;
    } else {
      return descriptive ? longDateFormat : shortDateFormat;
    }
  }

  public final int getFolderCode() { return folderCode; }

  public final int getItemId() { return itemId; }

  public String getSubject() { return subject; }

  public String getContactsRaw() { return contacts; }


  public String getSummary() {
    return "";
  }

  public boolean isDateAllowed(int side, Date when) {
    return true;
  }

  public boolean isSlotAvailable(int side,
      boolean skipSmall, boolean skipShort, boolean isStart, Date when) {
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(subject);
    DateFormat format = getDateFormat(true, false);
    if (startMillis != 0) {
      // DateFormat.format accepts a Number and reads it as epoch milliseconds, so the long can be
      // passed directly. A null subject makes the StringBuilder constructor above throw.
      sb.append(" ").append(format.format(startMillis));
    }
    return sb.toString();
  }

  public String buildDetailText() {
    // Lines are joined with CRLF: the subject, then the localized start and end labels with their
    // dates where set, plus a trailing CRLF.
    DateFormat format = LocaleUtils.getDateFormat(0, 2);
    StringBuilder sb = new StringBuilder(subject);
    if (startMillis != 0) {
      sb.append("\r\n")
        .append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
            "Start_Date:")).append(' ')
        .append(format.format(startMillis));
    }
    if (endMillis != 0) {
      sb.append("\r\n")
        .append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
            "End_Date:")).append(' ')
        .append(format.format(endMillis));
    }
    sb.append("\r\n");
    return sb.toString();
  }

  public boolean isDayAllowed(boolean last) {
    // last picks the end time, otherwise the start. An unset side passes, while a set one must
    // fall on midnight according to Utils.isMidnight.
    if (!last && startMillis == 0) {
      return true;
    }
    if (last && endMillis == 0) {
      return true;
    }
    Calendar date = new GregorianCalendar(1970, 1, 1);
    if (!last) {
      date.setTimeInMillis(startMillis);
    } else {
      date.setTimeInMillis(endMillis);
    }
    return Utils.isMidnight(date);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof CalendarItem)) {
      // Other types fall back to Object identity, which is false here because identity was already
      // checked above.
      return super.equals(o);
    }
    CalendarItem rec = (CalendarItem)o;
    // Equality uses only kind, user code and item id, ignoring subject, times and all other
    // fields. hashCode mixes the same three values.
    return getRecordKind() == rec.getRecordKind() &&
           getUserCode() == rec.getUserCode() &&
           getItemId() == rec.getItemId();
  }

  @Override
  public int hashCode() {
    int hc = 5;
    hc = 53 * hc + getItemId();
    hc = 53 * hc + getUserCode();
    hc = 53 * hc + getRecordKind();
    return hc;
  }

  public int compareTo(Object other) {
    // Anything but a CalendarItem throws ClassCastException. A record without a start sorts before
    // one with a start. When both lack one, the calendars keep the same constructor date and the
    // tie goes on to the rules below.
    CalendarItem oth = (CalendarItem)other;
    Calendar cal1 = new GregorianCalendar(1970, 1, 1);
    Calendar cal2 = new GregorianCalendar(1970, 1, 1);
    if (startMillis != 0 && oth.startMillis != 0) {
      cal1.setTimeInMillis(startMillis);
      cal2.setTimeInMillis(oth.startMillis);
    } else if (startMillis == 0 && oth.startMillis != 0) {
      return -1;
    } else if (oth.startMillis == 0 && startMillis != 0) {
      return 1;
    }
    // If either is an all-day meeting, records on different dates order by date, and on the same
    // date only hour and minute are compared.
    if ((getRecordKind() == KIND_MEETING && allDay > 0) ||
        (oth.getRecordKind() == KIND_MEETING && oth.allDay > 0)) {
      if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
          cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) {
        return cal1.after(cal2) ? 1 : -1;
      }
      //same day: compare times of day
      if (cal1.get(Calendar.HOUR_OF_DAY) > cal2.get(Calendar.HOUR_OF_DAY)) {
        return 1;
      } else if (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)) {
        return (cal1.get(Calendar.MINUTE) > cal2.get(Calendar.MINUTE)) ? 1 :
               ((cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE)) ? 0 : -1);
      } else {
        return -1;
      }
    } else {
      //chronological
      if (cal1.equals(cal2)) {
        // At the same instant, higher importance sorts first (2 against 1 gives -1), then subject
        // in String order. A null subject on either side throws here.
        if (importance > oth.importance) {
          return -1;
        } else if (importance == oth.importance) {
          return subject.compareTo(oth.subject);
        }
        return 1;
      }
      return cal1.after(cal2) ? 1 : -1;
    }
  }

  public final void addAttribute(int type, String value) {
    // attachments is null until setAttachments has run, so calling this first throws
    // NullPointerException.
    attachments.add(new ItemAttribute(type, value));
  }

  public final ItemAttribute findAttribute(int type) {
    // Returns the first attribute of the given type, or null when none matches or attachments were
    // never loaded.
    if (attachments == null) {
      return null;
    }
    for (ItemAttribute at : (ArrayList<ItemAttribute>)attachments) {
      if (at.getType() == type) {
        return at;
      }
    }
    return null;
  }
}

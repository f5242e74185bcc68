/*
 * Models a scheduled record (calendar event, note, task, memo, alarm or project, by type code)
 * with identity codes, packed flag fields, text fields and start, end and reminder instants kept
 * as epoch milliseconds, where 0 means unset. Subclasses such as Task override getType,
 * getUserCode and getExtra, and belongsTo, isVisibleFor, equals and hashCode call those overrides,
 * so a subclass changes their outcome. The display formats are static and shared by every
 * instance: refreshFormats reloads three of them, and defaultFormat stays as loaded with the
 * class. isReminderDue keeps a one-entry static cache of its last week-ahead date, shared by all
 * calls.
 */
package app.schedule;

import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.utils.DateUtils;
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

import resources.Messages;

/**
 * The base class for all types of events.
 */
public class Appointment 
{
    /**
     * Type codes returned by getType overrides; the base class returns -1, which isReminderDue
     * treats like TYPE_CALENDAR and belongsTo maps to the calendar record type.
     */
    public final static int TYPE_CALENDAR = 0;
    public final static int TYPE_NOTE = 1;
    public final static int TYPE_TASK = 2;
    public final static int TYPE_MEMO = 3;
    public final static int TYPE_ALARM = 4;
    public final static int TYPE_PROJECT = 5;

    public final static int PRIORITY_NONE = 0;
    public final static int PRIORITY_LOW = 1;
    public final static int PRIORITY_NORMAL = 2;
    public final static int PRIORITY_HIGH = 3;
    
    /**
     * isActive compares these against the low four bits of flags, while Task.isOverdue compares
     * them against the status field.
     */
    public final static int STATUS_ACTIVE = 1;
    public final static int STATUS_DONE = 2;
    
    public final static int FLAG_LOCKED = 16;
    public final static int FLAG_HIDDEN = 128;

    /**
     * Within this class FLAG_READONLY is tested on options, FLAG_ALL_DAY on flags and
     * FLAG_HAS_ALARM on extraFlags.
     */
    public final static int FLAG_READONLY = 1;
    public final static int FLAG_RECURRING = 16;
    public final static int FLAG_ALL_DAY = 32;
    public final static int FLAG_REMINDER = 64;
    public final static int FLAG_PRIVATE = 128;
    public final static int FLAG_NOTIFY = 256;
    public final static int FLAG_HAS_ALARM = 4096;

    public int recordId;
    public int userCode;
    public int folderCode;
    public int flags;

    /**
     * The constructor casts its int arguments to short, so values outside -32768..32767 wrap; e.g.
     * a duration of 40000 minutes is stored as -25536.
     */
    public short options;
    public short extraFlags;
    public short status;
    public short timeZoneIndex;
    public short priority;
    public short rank;
    public short durationMinutes;
    public short recurrence;
    
    public String title;
    public String subject;
    public String location;
    public String category;
    public String notes;

    /**
     * Epoch milliseconds with 0 meaning unset, so an instant exactly at the epoch reads back as
     * null; AppointmentComparator reads this field directly.
     */
    long startMillis;
    private long endMillis;

    private long reminderMillis;

    /**
     * Should hold only FieldValue entries, because findExtraValue casts each element; it stays
     * null until addExtraValue or setExtras creates it.
     */
    protected ArrayList extraValues;
    protected boolean extraValuesSet = false; // indicates whether extra values were set from a list

    /**
     * refreshFormats reassigns these three and timeFormat, but not the final defaultFormat.
     */
    private static DateFormat dateTimeFormat = Messages.getDateFormat(true);
    private static DateFormat dateFormat = Messages.getDateFormat(false);
    private static final DateFormat defaultFormat = Messages.getDefaultDateFormat();

    private static DateFormat timeFormat = LocaleUtils.getDateFormat(3);

    public static void refreshFormats()
    {
        dateTimeFormat = Messages.getDateFormat(true);
        dateFormat = Messages.getDateFormat(false);
        timeFormat = LocaleUtils.getDateFormat(3);
    }

    /**
     * The caller provides all values to be stored as-is.
     * @param start the start date of appointment if any.
     * @param end the end date of appointment if any.
     */
    public Appointment(int recordId, int userCode, int flags, String title, String subject, int status, int options, int rank, int priority, int durationMinutes,
                        int recurrence, Date start, Date end, int timeZoneIndex, int folderCode, int extraFlags, String location, String notes, String category)
    {
        this.recordId = recordId;
        this.userCode = userCode;
        this.flags = flags;
        this.title = title;
        this.subject = subject;
        this.status = (short)status;
        this.rank = (short)rank;
        this.priority = (short)priority;
        this.options = (short)options;
        this.durationMinutes = (short)durationMinutes;
        this.recurrence = (short)recurrence;
        this.folderCode = folderCode;
        this.extraFlags = (short)extraFlags;
        this.location = location;
        this.notes = notes;
        this.category = category;

        // Going through the setters turns a null date into the 0 sentinel.
        setStart(start);
        setEnd(end);

        this.timeZoneIndex = (short)timeZoneIndex;
    }

    public int getType()
    {
        return -1;
    }

    /**
     * Replaces the extra values of this appointment with the given list.
     */
    public void setExtras(List values)
    {
        // The flag is set even for an empty list; the new ArrayList receives the list's elements,
        // so later adds or removals on values do not reach this record.
        extraValuesSet = true;
        extraValues = new ArrayList();
        
        extraValues.addAll(values);
    }

    public boolean isActive()
    {
        // Tests the low four bits of flags, not the status field; e.g. flags 0x22 gives 0x22 & 0xf
        // = 2 = STATUS_DONE, so the record is inactive.
        return (flags & 0xf) != STATUS_DONE;
    }

    public final boolean isReadOnly()
    {
        return (options & FLAG_READONLY) > 0;
    }

    public final boolean hasAlarm()
    {
        return (extraFlags & FLAG_HAS_ALARM) > 0;
    }

    public final Date getStart()
    {
        // A new Date is built on each call, so changing the returned object does not alter the
        // stored instant.
        return startMillis == 0 ? null : new Date(startMillis);
    }

    public final Date getEnd()
    {
        return endMillis == 0 ? null : new Date(endMillis);
    }

    public final void setStart(Date date)
    {
        startMillis = date != null ? date.getTime() : 0;
    }

    public final void setEnd(Date date)
    {
        endMillis = date != null ? date.getTime() : 0;
    }


    /** The duration in full and partial days of the event (rounded to 2 decimal places); 0 when a date is unset. */
    public double getDurationDays()
    {
        if(endMillis == 0 || startMillis == 0)
            return 0;
        return daysBetween(getStart(), getEnd());
    }
    
    /**
     * Returns the days between the two dates, counted in whole minutes and rounded to 2 decimal places.
     */
    public static double daysBetween(Date start, Date end)
    {
        // Integer division drops leftover seconds before minutes become days; e.g. 09:00 to 21:00
        // the next day is 2160 minutes, and 2160 / 1440.0 = 1.5; an end before the start gives a
        // negative value.
        return Utils.roundTo(((end.getTime() - start.getTime()) / 60000) / 1440.0, 2);
    }
    
    public final Date getReminder()
    {
        return reminderMillis == 0 ? null : new Date(reminderMillis);
    }

    public void setReminder(Date date)
    {
        reminderMillis = date != null ? date.getTime() : 0;
    }

    /**
     * Indicates if the given group folder contains this item.
     */
    public final boolean belongsTo(GroupFolderData group)
    {
        // A record filed in a specific folder belongs only to that folder of the same user; for a
        // Task, getUserCode is the owner code.
        if(this.getFolderCode() != 0)
            return this.getFolderCode() == group.getFolderCode() && this.getUserCode() == group.getUserCode();

        // Unfiled records belong to the user's folder-0 group of their kind: tasks to TASK,
        // projects to PROJECT, and every other type, including the base -1, to CALENDAR.
        RecordType recordType = RecordType.CALENDAR;
        if(this.getType() == TYPE_TASK)
            recordType = RecordType.TASK;
        else if(this.getType() == TYPE_PROJECT)
            recordType = RecordType.PROJECT;

        return group.getRecordType() == recordType && group.getFolderCode() == 0 && this.getUserCode() == group.getUserCode();
    }

    public int getRepeatCount()
    {
        return 0;
    }

    public String getExtra()
    {
        return "";
    }

    public final String getSubject()
    {
        return subject;
    }

    public final int getBaseUserCode()
    {
        return userCode;
    }

    public final int getTimeZoneIndex()
    {
        return timeZoneIndex;
    }

    public int getUserCode()
    {
        return userCode;
    }

    public int getSubtype()
    {
        return 0;
    }

    public int getSecondaryCode()
    {
        return 0;
    }

    public final String getLocation()
    {
        return location;
    }

    public final String getNotes()
    {
        return notes;
    }

    public final String getDetail()
    {
        return extractDetail(getNotes());
    }

    /**
     * Returns the third line of the given notes, or the notes themselves when they have fewer lines.
     */
    public static String extractDetail(String notes)
    {
        if(notes == null)
            return "";
        
        // Only the carriage-return character separates lines here.
        String[] lines = StringUtils.split(notes, '\r');
        if(lines.length <= 2)
        	return notes;
        
        return lines[2];
    }
    
    public final boolean isExtraValuesSet()
    {
        return extraValuesSet;
    }

    public boolean isMultiDay()
    {
        return false;
    }

    public static boolean isAllDayFlag(int flags)
    {
        return ((flags & FLAG_ALL_DAY) > 0);
    }

    public boolean isAllDay()
    {
        return isAllDayFlag(this.flags);
    }
    
    public String getTitle()
    {
        return title;
    }

    public boolean isVisible()
    {
        return true;
    }

    public String getCategory()
    {
        return category;
    }

    /**
     * Indicates if both times are at hour 0 and minute 0 and have the same second.
     */
    public static boolean isSameMidnightTime(Calendar date1, Calendar date2)
    {
        // Seconds only need to match each other, so 00:00:30 against 00:00:30 passes while
        // 00:00:30 against 00:00:00 fails; milliseconds are not compared.
        return (date1.get(Calendar.HOUR_OF_DAY) == date2.get(Calendar.HOUR_OF_DAY) && date1.get(Calendar.HOUR_OF_DAY) == 0) &&
                    (date1.get(Calendar.MINUTE) == date2.get(Calendar.MINUTE) && date1.get(Calendar.MINUTE) == 0) &&
                    date1.get(Calendar.SECOND) == date2.get(Calendar.SECOND);
    }

    public boolean hasMatchingClockTimes()
    {
        // An unset bound counts as matching, so getFormat then picks the time or default format.
        if(endMillis == 0 || startMillis == 0)
            return true;

        // The constructor date is replaced at once, so the midnight test runs in the default zone
        // these calendars carry.
        GregorianCalendar dbDateStart = new GregorianCalendar(1970, 1, 1);
        GregorianCalendar dbDateEnd = new GregorianCalendar(1970, 1, 1);

        dbDateStart.setTimeInMillis(startMillis);
        dbDateEnd.setTimeInMillis(endMillis);

        return isSameMidnightTime(dbDateStart, dbDateEnd);
    }

    /**
     * Returns the date format to display this appointment based on whether it starts/ends at midnight
     * and whether this is a note.
     */
    public final DateFormat getFormat(boolean isNote, boolean isProject)
    {
        // The branch uses getType to pick between the note and time formats, while the isNote
        // argument decides the date formats used below.
        if(hasMatchingClockTimes())
            return this.getType() == TYPE_NOTE ? defaultFormat : timeFormat;
        
        if(isNote)
            return dateTimeFormat;

        return dateFormat;
    }
    
    public final int getFolderCode()
    {
        return folderCode;
    }

    public final int getRecordId()
    {
        return recordId;
    }

    public String getSummary()
    {
        return "";
    }

    public boolean isValidFor(int day, Date date)
    {
        return true;
    }

    /**
     * Returns true if this record has a start date and is to be shown.
     */
    public boolean isVisibleFor(int ability, boolean showStickies, boolean isMyNotes, boolean alwaysVisible, boolean showCorrections, Date date)
    {
        // A record without a start is never shown, whatever the other arguments.
        if(this.getStart() == null)
            return false;

        // The base getExtra returns an empty string, so any base record with a start passes; for a
        // Task, a differing owner code or empty extra text makes it visible.
        if(showCorrections || this.getBaseUserCode() != this.getUserCode() || this.getExtra() == null || this.getExtra().length() <= 0)
            return true;

        return false;
    }

    /**
     * Indicates if a record of the given type and alarm flags falls within the given dates.
     */
    public static boolean isReminderDue(int type, Date alarmTime, int alarmFlags, Date endDate, Date beforeDate, Date afterDate)
    {
        // Calendar records and the base -1 accept alarm flags 0 or 4, and tasks accept 0, 2 or 4;
        // any other flag value rejects the record at once.
        if(type == -1 || type == TYPE_CALENDAR || type == TYPE_TASK)
        {
            if(type == TYPE_CALENDAR || type == -1)
            {
                if(alarmFlags != 0 && alarmFlags != 4)
                    return false;
            }
            else if(type == TYPE_TASK)
            {
                if(alarmFlags != 0 && alarmFlags != 2 && alarmFlags != 4)
                    return false;
            }

            // Once the flags pass, a record without an alarm time is due.
            if(alarmTime == null)
                return true;

            // The window runs one day past the alarm; e.g. an alarm at 10:00 on day D gives
            // endTime 10:00 on D+1, so a non-task with afterDate at noon on D+1 is rejected.
            long startMillis = alarmTime.getTime();
            long endTime = startMillis + MILLIS_PER_DAY;

            if(afterDate != null && type != TYPE_TASK)
            {
                if(endTime <= afterDate.getTime())
                    return false;
            }
            
            // Only type -1 is also cut off by beforeDate: its alarm must lie strictly before it.
            if(type < 0 && beforeDate != null && !alarmTime.before(beforeDate))
                return false;

            // Tasks skip both endTime checks, so a task with accepted flags and an alarm time
            // passes.
            if(endDate != null && type != TYPE_TASK && endTime <= endDate.getTime())
                    return false;

            return true;
        }
        
        Date dueDate;
        
        // the date one week after the alarm time is cached for the last alarm time
        if(cachedDueBase == null || !cachedDueBase.equals(alarmTime))
        {
            // Calendar.getInstance uses the default zone, so adding 7 DATE units keeps the
            // wall-clock time across a daylight-saving change instead of adding exactly 7 times 24
            // hours.
            Calendar cal = Calendar.getInstance();
            cal.setTime(alarmTime);
            cal.add(Calendar.DATE, 7);
            dueDate = cal.getTime();
            // Calls with an equal alarmTime reuse this stored date, whatever their type.
            cachedDueBase = alarmTime;
            cachedDueDate = dueDate;
        }
        else
            dueDate = cachedDueDate;

        // A memo is due while its week-ahead date is after beforeDate; e.g. an alarm on day D
        // passes with beforeDate on D+5 and fails with D+8, falling through to false.
        if(type == TYPE_MEMO)
        {
            if((alarmFlags == 0 || alarmFlags == 4) && beforeDate != null && dueDate.after(beforeDate))
                return true;
        }

        // An alarm record needs its own time after beforeDate, with no week of grace.
        if(type == TYPE_ALARM)
        {
            if((alarmFlags == 0 || alarmFlags == 4) && beforeDate != null && alarmTime.after(beforeDate))
                return true;
        }

        // Projects depend only on alarm flag 1, notes are due whatever their flags and dates, and
        // any other type code ends as false.
        if(type == TYPE_PROJECT && alarmFlags == 1)
            return true;
            
        return type == TYPE_NOTE;
    }

    private static Date cachedDueDate = null;
    private static Date cachedDueBase = null;

    /**
     * Returns the offset between the given client zone and this record's zone, or 0 if this record has no zone.
     * @param clientZone the zone index of the client or 0 to use the default time zone.
     * @param clientDate the date for which the offset is calculated.
     */
    public final int getTimeZoneOffset(int clientZone, Calendar clientDate)
    {
        // Index 0 means the record has no zone, so no shift is applied.
        if(getTimeZoneIndex() == 0)
            return 0;
        
        String fromZone;
        
        // Client index 0 selects the JVM default zone's ID; other indexes go straight into
        // TimeZoneUtils.ZONE_IDS and must lie within that array.
        if(clientZone == 0)
            fromZone = TimeZone.getDefault().getID();
        
        else
            fromZone = TimeZoneUtils.ZONE_IDS[clientZone];
        
        // The client zone is passed as the source and the record's zone as the target, for the
        // moment given by clientDate.
        return TimeZoneUtils.getZoneOffset(fromZone, TimeZoneUtils.ZONE_IDS[getTimeZoneIndex()], clientDate);
    }

    /**
     * Returns true if startMillis or endMillis (based on the use flag) is set to midnight.
     * An unset date returns true.
     */
    public boolean isBusinessDay(boolean useEndDate)
    {
        if(!useEndDate && startMillis == 0)
            return true;
        
        if(useEndDate && endMillis == 0)
            return true;
        
        // The initial date is replaced below, so the midnight test runs in the default zone.
        GregorianCalendar time = new GregorianCalendar(1970, 1, 1);

        if(!useEndDate)
            time.setTimeInMillis(startMillis);
        else
        	time.setTimeInMillis(endMillis);
        
        return DateUtils.isMidnight(time);
    }

    public boolean equals(Object obj)
    {
        // The same object goes to Object.equals, which returns true; a non-Appointment also falls
        // back and gets false.
        if(obj == this) 
            return super.equals(obj);
        
        if(!(obj instanceof Appointment))
            return super.equals(obj);
        
        Appointment item = (Appointment)obj;

        // Type is part of the identity, so a Task and a base record with the same id and user
        // differ; hashCode mixes the same three values to stay consistent with this.
        return this.getType() == item.getType() && this.getUserCode() == item.getUserCode() && this.getRecordId() == item.getRecordId();
    }

    public int hashCode()
    {
        int hash = 5;
        hash = 53 * hash + getRecordId();
        hash = 53 * hash + getUserCode();
        hash = 53 * hash + getType();
        return hash;
    }

    public final void addExtraValue(int type, String value)
    {
        // The list is created on first use but extraValuesSet stays false, so isExtraValuesSet
        // reports only lists installed by setExtras.
        if(extraValues == null)
            extraValues = new ArrayList();

        extraValues.add(new FieldValue(type, value));
    }

    public final FieldValue findExtraValue(int type)
    {
        if(extraValues == null)
            return null;

        FieldValue value;
        // A linear scan that returns the first entry of the type, so with duplicate types the
        // earliest addition wins.
        for(int i = 0;i < extraValues.size();i++)
        {
            value = (FieldValue)extraValues.get(i);
            if(value.getType() == type)
                return value;
        }
        return null;
    }
    
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(this.title);
        // Formats as a note (dateTimeFormat unless the clock times match); DateFormat.format takes
        // the long millis as a Number.
        DateFormat format = getFormat(true, false);
        if(this.startMillis != 0)
        {
            buffer.append(" ").append(format.format(this.startMillis));
        }
        return buffer.toString();
    }

    public String describe()
    {
        // Uses its own locale date-time format rather than the shared statics; start and end lines
        // appear only for set values, each after a CRLF, and a final CRLF always ends the text.
        DateFormat format = LocaleUtils.getDateTimeFormat(0, 2);
        StringBuilder buffer = new StringBuilder(this.title);
        if(this.startMillis != 0)
        {
            buffer.append("\r\n").append(LocaleUtils.getLocaleString("Resources/DayPlanner/LocaleInfo", "Start_Date:")).
                    append(' ').append(format.format(this.startMillis));
        }
        if(this.endMillis != 0)
        {
            buffer.append("\r\n").append(LocaleUtils.getLocaleString("Resources/DayPlanner/LocaleInfo", "End_Date:")).
                    append(' ').append(format.format(this.endMillis));
        }
        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * Used by isReminderDue to build the one-day window after an alarm time.
     */
    private static final int MILLIS_PER_DAY = 86400000;     // (24 * 60 * 60 * 1000)

}

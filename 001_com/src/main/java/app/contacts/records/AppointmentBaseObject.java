/*
 * Holds one calendar appointment as three linked records (the appointment, its repeat rule and its
 * alert) plus display times, filled from one database row by column position.
 * parseEntryWithFolders reads a wide 39-column layout that includes the alert, then checks the row
 * against the caller's folders and blanks the details for restricted ones. parseEntry reads a
 * narrower 22-column layout with no alert. Both methods convert startTime and endTime from server
 * time to local time after reading, and both return false instead of throwing on any error.
 * buildSummary turns the appointment fields into multi-line text.
 */
package app.contacts.records;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import resources.AppResources;

/**
 * The public fields are read and written directly by callers; the three record references are
 * created in the constructor, so they are non-null unless a caller replaces them.
 */
public class AppointmentBaseObject {
    public AppointmentRecord appointment;
    public RepeatRule recurrence;
    public AlertRecord reminder;
    protected AbstractApplication application;
    /**
     * Display start and end times, held in local time once a parse method has run; they are kept
     * apart from appointment.startDate and dueDate, which stay as read.
     */
    public Date startTime;
    public Date endTime;
    /**
     * Filled only by parseEntryWithFolders, which also blanks it for restricted folders.
     */
    public String extraText;
    /**
     * Set to true by parseEntryWithFolders when the matching folder grants restricted access and
     * the entry's showTimeAsFlag is not 1.
     */
    public boolean readOnly;

   /**
    * Creates fresh child records so that none is null after construction; when disableDirtyFlags
    * is true, the same call is made on all three records, which keeps them in step.
    */
   public AppointmentBaseObject(AbstractApplication app, boolean disableDirtyFlags) {
       application = app;

       appointment = new AppointmentRecord();
       recurrence = new RepeatRule();
       reminder = new AlertRecord(true);

       if (disableDirtyFlags) {
           appointment.disableDirtyFlags();
           recurrence.disableDirtyFlags();
           reminder.disableDirtyFlags();
       }
   }
    
   /**
    * Returns true only when both calendars sit at exactly 00:00 by hour and minute and their
    * seconds match; the seconds need not be zero and the dates are not compared. Example: 1 March
    * 00:00:00 and 2 March 00:00:00 give true, while 00:00:00 against 00:00:30, or 00:00 against
    * 12:00, give false.
    */
   public static boolean isMidnightSame(Calendar start, Calendar end) {
        return start.get(Calendar.HOUR_OF_DAY) == end.get(Calendar.HOUR_OF_DAY) &&
                start.get(Calendar.HOUR_OF_DAY) == 0 &&
                start.get(Calendar.MINUTE) == end.get(Calendar.MINUTE) &&
                start.get(Calendar.MINUTE) == 0 &&
                start.get(Calendar.SECOND) == end.get(Calendar.SECOND);
   }

   /**
    * Reads the row by zero-based column index in a fixed order of 39 columns (0 to 38), so the
    * query's select list must match this order exactly; adding or moving a column shifts every
    * later read. Passing null for groups skips the folder check. Returns false when the row's
    * folder is not among groups or when any read throws; fields set before the failure keep their
    * new values.
    */
   public boolean parseEntryWithFolders(ResultSetInterface rs, GroupFolderData[] groups) {
       try {
           int cnt = 0;

           appointment.code = rs.getLong(cnt++);
           appointment.userCode = rs.getLong(cnt++);
           appointment.description = rs.getStringNoNull(cnt++);
           appointment.location = rs.getStringNoNull(cnt++);
           appointment.startDate = rs.getDate(cnt++);
           appointment.dueDate = rs.getDate(cnt++);
           appointment.priority = rs.getShort(cnt++);
           appointment.status = rs.getShort(cnt++);
           appointment.category = rs.getShort(cnt++);
           appointment.notes = rs.getString(cnt++);
           appointment.showTimeAsFlag = rs.getShort(cnt++);
           appointment.parentCode = rs.getLong(cnt++);
           appointment.accessType = rs.getShort(cnt++);
           appointment.timeZoneId = rs.getShort(cnt++);
           appointment.appointmentGroupCode = rs.getLong(cnt++);
           
           // The repeat rule starts at column 15, right after the appointment's 15 columns (0 to
           // 14).
           recurrence.code = rs.getLong(cnt++);
           recurrence.repeatType = rs.getShort(cnt++);
           recurrence.repeatParam1 = rs.getShort(cnt++);
           recurrence.repeatParam2 = rs.getShort(cnt++);
           recurrence.repeatParam3 = rs.getShort(cnt++);
           recurrence.endDateFlag = rs.getBoolean(cnt++);
           recurrence.endDate = rs.getDate(cnt++);

           // The alert occupies columns 22 to 29.
           reminder.code = rs.getLong(cnt++);
           reminder.alertType = rs.getShort(cnt++);
           reminder.alertDate = rs.getUTCDate(cnt++);
           reminder.mobileFlag = rs.getBoolean(cnt++);
           reminder.mobileAddress = rs.getString(cnt++);
           reminder.emailFlag = rs.getBoolean(cnt++);
           reminder.emailAddress = rs.getString(cnt++);
           reminder.uvcMessageFlag = rs.getBoolean(cnt++);

           // Columns 30 to 38 follow the alert and mix appointment, display and alert fields.
           appointment.categoryLinks = rs.getStringNoNull(cnt++);
           appointment.contactLinks = rs.getStringNoNull(cnt++);
           appointment.customFieldValues = rs.getString(cnt++);
           extraText = rs.getString(cnt++);
           startTime = rs.getDate(cnt++);
           endTime = rs.getDate(cnt++);
           appointment.bitFlags = rs.getShort(cnt++);
           reminder.timeZoneId = rs.getShort(cnt++);
           reminder.timeZoneOffset = rs.getShort(cnt++);
           
           // Converted to local time before the folder check, so both times are already local even
           // when the method then returns false for an unmatched folder.
           startTime = application.getGlobalPool().convertServerTimeToLocalTime(startTime).getTime();
           endTime = application.getGlobalPool().convertServerTimeToLocalTime(endTime).getTime();

           // The entry must belong to one of the given folders; read-only access blanks its details
           if (groups != null) {
               boolean groupFound = false;
               for (GroupFolderData folder : groups) {
                   // A folder matches only when both its user code and its folder code equal the
                   // entry's; the first match ends the search.
                   if ((folder.getUserCode() == appointment.userCode) && 
                           folder.getFolderCode() == appointment.appointmentGroupCode) {
                       groupFound = true;

                       // The low four bits of the access value select the level: 0x21 & 0xf = 1
                       // makes the entry restricted, while 0x12 & 0xf = 2 does not. Entries with
                       // showTimeAsFlag 1 keep their details even in a restricted folder.
                       if (((folder.getUserAccess() & 0xf) == 1) &&
                               (appointment.showTimeAsFlag != 1)) {
                           readOnly = true;
                           appointment.notes = "";
                           appointment.location = "";
                           appointment.description = "";
                           reminder.emailAddress = "";
                           reminder.mobileAddress = "";
                           appointment.customFieldValues = "";
                           appointment.contactLinks = "";
                           appointment.categoryLinks = "";
                           extraText = "";
                       }
                       break;
                   }
               }
               // With no matching folder, the row is rejected even though its fields have already
               // been filled.
               if (!groupFound) {
                   return false;
               }
           }           

           return true;
       }
       catch (Throwable t) {
           // Throwable is caught, so a bad row, including one that raises a runtime error, is
           // logged and reported as false rather than thrown to the caller.
           UVCLogger.logException(t, "AppointmentBaseObject.parseSingleEntry: " + t, false);
       }

       return false;
   }

   /**
    * Reads the narrower 22-column layout (0 to 21). It has no user code, folder code or alert
    * columns, and the recurrence code is not read, so those fields keep their previous values.
    * startTime sits at column 9 and endTime at column 15, between appointment columns, unlike in
    * the wide layout.
    */
   public boolean parseEntry(RecordSetInterface rs) {
       try {
           int cnt = 0;

           appointment.code = rs.getLong(cnt++);
           appointment.description = rs.getStringNoNull(cnt++);
           appointment.location = rs.getStringNoNull(cnt++);
           appointment.startDate = rs.getDate(cnt++);
           appointment.dueDate = rs.getDate(cnt++);
           appointment.priority = rs.getShort(cnt++);
           appointment.status = rs.getShort(cnt++);
           appointment.category = rs.getShort(cnt++);
           appointment.notes = rs.getString(cnt++);
           startTime = rs.getDate(cnt++);
           appointment.showTimeAsFlag = rs.getShort(cnt++);
           appointment.parentCode = rs.getLong(cnt++);
           appointment.accessType = rs.getShort(cnt++);
           appointment.timeZoneId = rs.getShort(cnt++);
           appointment.categoryLinks = rs.getStringNoNull(cnt++);
           endTime = rs.getDate(cnt++);

           recurrence.repeatType = rs.getShort(cnt++);
           recurrence.repeatParam1 = rs.getShort(cnt++);
           recurrence.repeatParam2 = rs.getShort(cnt++);
           recurrence.repeatParam3 = rs.getShort(cnt++);
           recurrence.endDateFlag = rs.getBoolean(cnt++);
           recurrence.endDate = rs.getDate(cnt++);

           startTime = application.getGlobalPool().convertServerTimeToLocalTime(startTime).getTime();
           endTime = application.getGlobalPool().convertServerTimeToLocalTime(endTime).getTime();

           return true;
       }
       catch (Throwable t) {
           UVCLogger.logException(t, "AppointmentBaseObject.parseSingleEntry: " + t, false);
       }

       return false;
   }
   
   /**
    * Always returns false here, so buildSummary as written always produces the full text.
    */
   public boolean isReadOnly() {
       return false;
   }

   /**
    * Builds CRLF-separated lines: the description, an optional localized location line, the start
    * and end dates with a full date and medium time, and the time zone name, followed by a
    * trailing CRLF. The location line is left out only when location is empty; location must be
    * non-null because its length is read.
    */
   public String buildSummary() {
       if (isReadOnly()) {
           return "";
       }
       DateFormat fmt = LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM);

       StringBuilder builder = new StringBuilder(appointment.description);
       if (appointment.location.length() > 0) {
           builder.append("\r\n").append(LocaleUtils.getLocalizedString("Resources/DayPlanner/LocaleInfo", "Location:")).append(' ').append(appointment.location);
       }
       builder.append("\r\n").append(LocaleUtils.getLocalizedString("Resources/DayPlanner/LocaleInfo", "Start_Date:")).append(' ').append(fmt.format(appointment.startDate));
       builder.append("\r\n").append(LocaleUtils.getLocalizedString("Resources/DayPlanner/LocaleInfo", "End_Date:")).append(' ').append(fmt.format(appointment.dueDate));
       // timeZoneId is used directly as an index into the TimeZoneText array, so a value outside
       // the array throws ArrayIndexOutOfBoundsException, which nothing here catches.
       builder.append("\r\n").append(LocaleUtils.getLocalizedString("Resources/DayPlanner/LocaleInfo", "Time_Zone:")).append(' ').
                   append(AppResources.Messages.getStringArray("TimeZoneText")[appointment.timeZoneId]);
       builder.append("\r\n");
       
       return builder.toString();
   }
}

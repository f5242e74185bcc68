package app.schedule;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class Task extends Appointment 
{
    
    public int ownerCode;
    public int sortIndex;

    public String extraText;

    private long completedMillis;

    public float percentComplete;
    public int estimatedEffort;
    public int actualEffort;

    /**
     * The given arguments are all stored as-is.
     */
    public Task(int recordId, int userCode, int ownerCode, int flags, int priority, String extra, String subject, int status, int options,
                int rank, Date dbDateValue1, Date dbDateValue2, int folderCode, String location, String notes, float percentComplete,
                Date completedDate, Date dueDateValue, int actualEffort, int estimatedEffort, int duration, int recurrenceCode, int extraFlags, String category,
                int sortIndex)
    {
        // The subject becomes the title, the subject itself is empty and the zone index is 0, so
        // tasks never get a zone offset.
        super(recordId, userCode, flags, subject, "", status, options, rank, priority, duration, recurrenceCode, dbDateValue1, dbDateValue2, 0, folderCode, extraFlags, location, notes, category);

        this.ownerCode = ownerCode;
        this.extraText = extra;

        this.percentComplete = percentComplete;
        this.setCompleted(completedDate);

        // The due date is stored as the reminder, not as the end.
        this.setReminder(dueDateValue);

        this.actualEffort = actualEffort;
        this.estimatedEffort = estimatedEffort;
        this.sortIndex = sortIndex;
    }

    /**
     * Indicates if this task's owner differs from the base user.
     */
    public final boolean isDelegated()
    {
        return this.getUserCode() != this.getBaseUserCode();
    }

    /**
     * Indicates if this task's end lies before now and its status is not STATUS_ACTIVE.
     */
    public final boolean isOverdue()
    {
        // Overdue needs a status other than STATUS_ACTIVE and an end before the current time.
        return this.status != STATUS_ACTIVE && this.getEnd() != null && this.getEnd().compareTo(java.util.Calendar.getInstance().getTime()) < 0;
    }

    /**
     * The owner replaces the user code, so equality, hashing and delegation all use the owner.
     */
    public int getUserCode()
    {
        return this.ownerCode;
    }

    public final String getExtra()
    {
        return extraText;
    }

    public final Date getCompletedDate()
    {
        return completedMillis == 0 ? null : new Date(completedMillis);
    }

    public final void setCompleted(Date completedDate)
    {
        completedMillis = completedDate != null ? completedDate.getTime() : 0;
    }

    public final float getPercentComplete()
    {
        return percentComplete;
    }

    public static int scaleDuration(int duration)
    {
        // Only the last five digits are kept, then multiplied by 10000; e.g. 123456 gives
        // 234560000, which can overflow int.
        return (duration % 100000) * 10000;
    }

    /**
     * Returns the title of this task.
     */
    public String toString()
    {
        return this.title;
    }

    public Date getDueDate()
    {
        return null;
    }

    public final int getSortIndex()
    {
        return sortIndex;
    }

    /**
     * Returns the second line of the extra text.
     */
    public final String getExtraDetail()
    {
        return extractSecondLine(this.getExtra());
    }
    
    /**
     * Returns the first line of the extra information, or an empty string if it has a single line.
     */
    public String getExtraHeader()
    {
        if(this.getExtra() != null && this.getExtra().length() > 0)
        {
            int offset = this.getExtra().indexOf('\r');
            if(offset != -1)
                return this.getExtra().substring(0, offset);
        }

        return "";
    }

    /**
     * Returns the second line of the passed text, if any.
     */
    public static String extractSecondLine(String text)
    {
        if(text == null)
            return "";

        String[] lines = StringUtils.split(text, '\r');
        return lines.length > 1 ? lines[1] : "";
    }
    
    /**
     * Returns the duration in minutes for the given text.
     * @param text the estimated task duration such as 2 hrs or .4 days.
     */
    public static int parseDuration(String text)
    {
        // The text must not be null. A parse failure returns 0.
        if(text.length() == 0)
            return 0;

        try
        {
            int offset = text.indexOf(' ');

            // a number without a unit is taken as hours
            if(offset == -1)
                return (int)(Float.parseFloat(text) * 60.0f);

            float duration = Float.parseFloat(text.substring(0, offset));
            String unit = text.substring(offset + 1).toLowerCase();

            // Unit names are matched by prefix against localized strings, so a plural unit also
            // matches.
            if(unit.startsWith(LocaleUtils.getLocaleString("Resources/Task/LocaleInfo", "min")))
                return (int)duration;

            // a day counts as 8 hours
            if(unit.startsWith(LocaleUtils.getLocaleString("Resources/Task/LocaleInfo", "day")))
                return (int)(duration * (60.0f * 8));

            // any other unit is taken as hours
            return (int)(duration * 60.0f);
        }
        catch(Throwable throwable)
        {
        }
        
        return 0;
    }
    
    /**
     * Returns the localized duration.
     * @param duration time in minutes.
     */
    public static String formatDuration(int duration)
    {
        // Whole or quarter multiples of an 8-hour day print in days; e.g. 600 minutes is 1.25
        // days. Other values print whole hours, dropping minutes.
        if(duration >= (60 * 8))
        {
            int offset = duration % (60 * 8);
            if(offset == 0 || offset == (60 * 8 / 4) || offset == (60 * 8 / 2) || offset == (60 * 8 / 4 * 3))
                return Float.toString(duration / (60.0f * 8.0f)) + ' ' + LocaleUtils.getLocaleString("Resources/Task/LocaleInfo", "days");

            return Integer.toString(duration / 60) + ' ' + LocaleUtils.getLocaleString("Resources/LocaleInfo", "hours");
        }

        if(duration >= 60)
        {
            int offset = duration % 60;
            // Quarter hours print as decimal hours, e.g. 90 gives 1.5 hours; anything else prints
            // as minutes.
            if(offset == 0 || offset == 15 || offset == 30 || offset == 45)
                return Float.toString(duration / 60.0f) + ' ' + LocaleUtils.getLocaleString("Resources/LocaleInfo", "hours");

            return Integer.toString(duration) + ' ' + LocaleUtils.getLocaleString("Resources/LocaleInfo", "minutes");
        }
        
        return Integer.toString(duration) + ' ' + LocaleUtils.getLocaleString("Resources/LocaleInfo", "minutes");
    }
    
}

/*
 * Holds one follow-up's numbers, state, due date and texts, and orders entries by due date with a
 * text tie-break. toString builds the display text that compareEntries also uses for entries due
 * on the same day.
 */
package app.followup;

import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;

import java.util.Date;

public class FollowUpItem implements Comparable {

    private int priority;
    private int interval;
    private int offset;
    private int duration;
    private int state;
    private java.util.Date dueDate = null;
    private final String message;
    private final String statusText;
    private java.util.Date alertTime;

    public FollowUpItem() {
        this.statusText = "";
        this.message = "";
    }

    public FollowUpItem(int priority, int interval, int offset, int duration, int state,
                        java.util.Date dueDate, String message, String statusText) {
        this.priority = priority;
        this.interval = interval;
        this.offset = offset;
        this.duration = duration;
        this.state = state;
        this.dueDate = dueDate;
        this.message = message;
        this.statusText = statusText;
    }

    /**
     * Example: message Call with status text Open gives Call: Open, and an empty message with
     * status text Open gives Open. The localized fallback is reached only when the message is
     * empty and statusText is null, so the no-argument constructor's empty strings yield an empty
     * string.
     */
    @Override
    public String toString() {
        if (message != null && message.length() > 0) {
            if (statusText != null)
                return message + ": " + statusText;
            return message;
        }
        if (statusText != null) return statusText;
        return LocaleUtils.getString("Resources/LocaleInfo", "Follow_Up");
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getInterval() {
        return interval;
    }

    public int getOffset() {
        return offset;
    }

    public int getDuration() {
        return duration;
    }

    public java.util.Date getDueDate() {
        return dueDate;
    }

    public String getMessage() {
        return message;
    }

    void setAlertTime(java.util.Date alertTime) {
        this.alertTime = alertTime;
    }

    java.util.Date getAlertTime() {
        return alertTime;
    }

    // State 2 only counts while the due date has not passed the given day
    boolean isDue(int duration, java.util.Date today) {
        // Example: state 1 with a due date from last year is due, state 2 with that date is not,
        // and state 0 or a null date is never due.
        return state != 0 && dueDate != null &&
                (state != 2 || !dueDate.before(today));
    }

    /**
     * Entries without a due date sort before dated ones. Dates on the same calendar day compare by
     * display text ignoring case, so Call at 17:00 comes before dentist at 09:00 on one day; all
     * other dates compare chronologically.
     */
    public int compareEntries(FollowUpItem entry) {
        if (entry.getDueDate() == null && getDueDate() != null) return 1;
        if (entry.getDueDate() != null && getDueDate() == null) return -1;
        if (DateUtils.isSameDay(entry.getDueDate(), dueDate))
            return toString().compareToIgnoreCase(entry.toString());
        return dueDate.compareTo(entry.getDueDate());
    }

    /**
     * Casts the argument, so comparing with anything but a FollowUpItem throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareEntries((FollowUpItem) o);
    }
}

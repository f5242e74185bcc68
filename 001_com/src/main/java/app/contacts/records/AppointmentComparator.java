/*
 * Orders appointment entries for sorting through the raw Comparator interface, which casts both
 * arguments to AppointmentBaseObject. When time-of-day mode is on and either entry repeats, only
 * the hour and minute of the start dates are compared. Otherwise entries are ordered by full start
 * instant, then by higher priority first, then by description.
 */
package app.contacts.records;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class AppointmentComparator implements Comparator {
    private boolean allDayFirst = false;
    
    public AppointmentComparator(boolean includeAllDayFirst) {
        allDayFirst = includeAllDayFirst;
    }
    
    public int compareEntries(AppointmentBaseObject o1, AppointmentBaseObject o2) {
         GregorianCalendar cal1 = new GregorianCalendar(1970, 1, 1);
         cal1.setTime(o1.appointment.startDate);

         GregorianCalendar cal2 = new GregorianCalendar(1970, 1, 1);
         cal2.setTime(o2.appointment.startDate);
         
         // Example in time-of-day mode: 09:30 against 09:15 gives 1, and 09:15 on any two
         // different dates gives 0, because the date part is ignored.
         if (allDayFirst && (o1.recurrence.repeatType > 0 || o2.recurrence.repeatType > 0)) {
             if (cal1.get(Calendar.HOUR_OF_DAY) > cal2.get(Calendar.HOUR_OF_DAY)) {
                 return 1;
             }
             else if (cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)) {
                 return cal1.get(Calendar.MINUTE) > cal2.get(Calendar.MINUTE) ? 1 : 
                     cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE) ? 0 : -1;
             }
             return -1;
         }
         
         // For equal starts, a priority of 5 against 3 returns -1, so the higher priority sorts
         // first.
         if (cal1.equals(cal2)) {
             if (o1.appointment.priority > o2.appointment.priority) {
                 return -1;
             }
             else if (o1.appointment.priority == o2.appointment.priority) {
                 return o1.appointment.description.compareTo(o2.appointment.description);
             }
             else {
                return 1;
             }
         }
         else {
             return cal1.after(cal2) ? 1 : -1;
         }
    }

    @Override
    public int compare(Object o1, Object o2) {
         return compareEntries((AppointmentBaseObject)o1, (AppointmentBaseObject)o2);
    }            
}

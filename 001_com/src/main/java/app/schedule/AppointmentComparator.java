/*
 * Orders appointments by start instant, puts records without a start first, and breaks exact ties
 * by higher rank, then by title. When built with true, any pair in which either side is a note
 * with a positive duration is compared by calendar day, then by hour and minute only, ignoring
 * seconds. compare casts both arguments to Appointment.
 */
package app.schedule;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * Places the events scheduled on the earliest times first.
 */
public class AppointmentComparator implements Comparator
{
    private boolean sortByTime = false;
    
    public AppointmentComparator(boolean alwaysSorted)
    {
        this.sortByTime = alwaysSorted;
    }
    
    public int compareAppointments(Appointment appointment1, Appointment appointment2)
    {
        GregorianCalendar dbDateA = new GregorianCalendar(1970, 1, 1);
        GregorianCalendar dbDateB = new GregorianCalendar(1970, 1, 1);

        // When both starts are unset, both calendars keep the same constructor value and so
        // compare as equal.
        if(appointment1.startMillis != 0 && appointment2.startMillis != 0)
        {
            dbDateA.setTimeInMillis(appointment1.startMillis);
            dbDateB.setTimeInMillis(appointment2.startMillis);
        }
        else
        {
            if(appointment1.startMillis == 0 && appointment2.startMillis != 0)
                return -1;
            
            if(appointment2.startMillis == 0 && appointment1.startMillis != 0)
                return 1;
        }

        // notes with a duration are compared by date, then by time of day only
        if(sortByTime && (appointment1.getType() == Appointment.TYPE_NOTE && appointment1.durationMinutes > 0 || appointment2.getType() == Appointment.TYPE_NOTE && appointment2.durationMinutes > 0))
        {
            // Different days order by instant; e.g. 23:50 on day D sorts before 00:10 on D+1 even
            // though its hour is larger.
            if(dbDateA.get(Calendar.YEAR) != dbDateB.get(Calendar.YEAR) || dbDateA.get(Calendar.DAY_OF_YEAR) != dbDateB.get(Calendar.DAY_OF_YEAR))
                return dbDateA.after(dbDateB) ? 1 : -1;
            
            if(dbDateA.get(Calendar.HOUR_OF_DAY) > dbDateB.get(Calendar.HOUR_OF_DAY))
                return 1;
            
            if(dbDateA.get(Calendar.HOUR_OF_DAY) == dbDateB.get(Calendar.HOUR_OF_DAY))
            {
                if(dbDateA.get(Calendar.MINUTE) > dbDateB.get(Calendar.MINUTE))
                    return 1;
                
                if(dbDateA.get(Calendar.MINUTE) == dbDateB.get(Calendar.MINUTE))
                {
                    return compareRankThenTitle(appointment1, appointment2);
                }
            }
            
            // Reached when A's hour is smaller, or the hours match and A's minute is smaller.
            return -1;
        }

            // Outside the note branch, instants that differ by even one millisecond are not equal,
            // so rank and title break only exact ties.
            if(dbDateA.equals(dbDateB))
                return compareRankThenTitle(appointment1, appointment2);
        
        return dbDateA.after(dbDateB) ? 1 : -1;
    }
    
    private int compareRankThenTitle(Appointment appointment1, Appointment appointment2)
    {
        // Higher rank sorts first; equal ranks fall back to title order.
        if(appointment1.rank > appointment2.rank)
            return -1;
        
        if(appointment1.rank == appointment2.rank)
            return appointment1.title.compareTo(appointment2.title);
        
        return 1;
    }

    public int compare(Object obj1, Object obj2)
    {
        return compareAppointments((Appointment)obj1, (Appointment)obj2);
    }
    
}

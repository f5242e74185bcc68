/*
 * Declares conflict checks and confirmations for one appointment or an array of them; every method
 * takes an AWT parent frame and returns a boolean whose meaning each implementation defines.
 */
package app.schedule;

import java.awt.Frame;
import java.util.Calendar;

public interface ConflictResolver 
{
    public boolean checkConflict(Appointment appointment, Frame parent, Calendar beforeDate, Calendar afterDate, Calendar newDate, int eventPart);

    public boolean checkConflicts(Appointment[] appointments, Frame parent, int eventPart);

    public boolean checkConflictsWithin(Appointment[] appointments, Frame parent, int week, int offset);

    public boolean confirmEvent(Appointment appointment, Frame parent);

    public boolean confirmEvents(Appointment[] appointments, Frame parent, String[] names, int eventPart);
}

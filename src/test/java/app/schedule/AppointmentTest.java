package app.schedule;

import static org.junit.Assert.assertEquals;

import com.dorritix.utils.LocaleUtils;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import resources.Messages;

public class AppointmentTest {

    private static Appointment appointment(Date start, Date end) {
        if (LocaleUtils.messagesProvider == null)
            LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
        return new Appointment(1, 1, 0, "Review", "", 1, 0, 0, 0, 0, 0, start, end, 0, 0, 0, "", "", "");
    }

    @Test
    public void durationIsZeroWhenStartOrEndIsUnset() {
        Date start = new GregorianCalendar(2026, 2, 10, 9, 0).getTime();
        Date end = new GregorianCalendar(2026, 2, 11, 21, 0).getTime();
        assertEquals(1.5, appointment(start, end).getDurationDays(), 0);
        assertEquals(0, appointment(start, null).getDurationDays(), 0);
        assertEquals(0, appointment(null, end).getDurationDays(), 0);
    }
}

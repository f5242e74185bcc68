package app.contacts.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlertRecordTest {

    private TimeZone saved;

    @Before
    public void berlin() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // stored as -60 (GMT minus local) in January
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Sets a fixed 9:00 alert saved with the given offset, in minutes of GMT minus local time, and
     * returns it moved into the default zone.
     */
    private static Date alertAt(AlertRecord alert, int offset) {
        alert.alertDate = new GregorianCalendar(2026, 0, 15, 9, 0).getTime();
        alert.timeZoneOffset = offset;
        return alert.getAdjustedAlertDate();
    }

    @Test
    public void alertKeepsItsMomentWhenTheLocalZoneDiffersFromTheSavedOne() {
        AlertRecord alert = new AlertRecord(true);
        // saved at 9:00 in New York (300): 14:00 GMT is 15:00 here
        assertEquals(new GregorianCalendar(2026, 0, 15, 15, 0).getTime(), alertAt(alert, 300));
        // saved at 9:00 in GMT+2 (-120): 8:00 here
        assertEquals(new GregorianCalendar(2026, 0, 15, 8, 0).getTime(), alertAt(alert, -120));
        // Saved in the same zone as now, so the date is unchanged.
        assertEquals(new GregorianCalendar(2026, 0, 15, 9, 0).getTime(), alertAt(alert, -60));
        // Offset 0 also leaves 9:00, even though Berlin is -60. So 0 counts as no saved offset,
        // not as GMT, which would give 10:00.
        assertEquals(new GregorianCalendar(2026, 0, 15, 9, 0).getTime(), alertAt(alert, 0));
        // A missing date gives null rather than an exception.
        alert.alertDate = null;
        assertNull(alert.getAdjustedAlertDate());
    }
}

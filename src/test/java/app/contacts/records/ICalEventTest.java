package app.contacts.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ICalEventTest {

    @Test
    public void eventWrittenAndReadBackKeepsItsFields() throws Exception {
        ICalEvent event = new ICalEvent();
        // The semicolon and comma have to be escaped on write and restored on read for the summary
        // to come back equal.
        event.summary = "Budget review; Q1, draft";
        event.location = "Room 4";
        event.description = "Bring the figures";
        event.start = "20260112T093000Z";
        event.end = "20260112T103000Z";
        event.created = "20260101T080000Z";
        event.lastModified = "20260102T080000Z";
        event.uid = "event-17@example.org";
        event.priority = 3;
        event.status = "CONFIRMED";
        event.organizer = "mailto:anna@example.org";
        event.attendees = new ArrayList();
        event.attendees.add("CN=Bob:mailto:bob@example.org");
        // Weekly every 2 weeks on day mask 2|8, Monday and Wednesday. It comes back below as
        // BYDAY=MO,WE.
        event.setRecurrence(1, 2, 2 | 8, 0, false, null, new GregorianCalendar(2026, 0, 12));

        String text = event.toICalString(true, false);
        // readEventBlock takes just the VEVENT out of the full calendar text, which is what
        // parseEvent expects.
        String block = ICalEvent.readEventBlock(new BufferedReader(new StringReader(text)));

        ICalEvent read = new ICalEvent();
        read.parseEvent(block);
        assertEquals(event.summary, read.summary);
        assertEquals("Room 4", read.location);
        assertEquals("Bring the figures", read.description);
        assertEquals(event.start, read.start);
        assertEquals(event.end, read.end);
        assertEquals(event.uid, read.uid);
        assertEquals(3, read.priority);
        assertEquals("CONFIRMED", read.status);
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", read.rrule);
        assertEquals("CN=Bob:mailto:bob@example.org", read.attendees.get(0));
        // A start given in UTC (Z) leaves timeZoneId null.
        assertNull(read.timeZoneId);

        // The RRULE maps back to the same fields: the interval to repeatParam1 and the day mask to
        // repeatParam2.
        RepeatRule rule = read.parseRecurrence(null);
        assertEquals(RepeatRule.REPEAT_TYPE_WEEKLY, rule.repeatType);
        assertEquals(2, rule.repeatParam1);
        assertEquals(2 | 8, rule.repeatParam2);
    }

    @Test
    public void dateOnlyEventAndTimeZoneOfTheStart() {
        ICalEvent event = new ICalEvent();
        // The TZID on DTSTART becomes timeZoneId, and a VALUE=DATE end keeps only the date. The
        // SUMMARY inside VALARM must not replace the event's.
        event.parseEvent("BEGIN:VEVENT\nSUMMARY:Holiday\nDTSTART;TZID=Europe/Berlin:20260501T000000\n"
                + "DTEND;VALUE=DATE:20260502\nBEGIN:VALARM\nSUMMARY:Alarm\nEND:VALARM\nEND:VEVENT\n");
        assertEquals("Holiday", event.summary);
        assertEquals("Europe/Berlin", event.timeZoneId);
        assertEquals("20260502", event.end);
        event.created = "x";
        // A date-only end is written back with VALUE=DATE and a CRLF line end.
        assertEquals(true, event.toICalString(false, false).contains("DTEND;VALUE=DATE:20260502\r\n"));
    }

    @Test
    public void bareAttendeeWrittenBackAsItWasRead() {
        ICalEvent event = new ICalEvent();
        // An ATTENDEE with no parameters is written back exactly as read, with no "null" for the
        // missing part.
        event.parseEvent("BEGIN:VEVENT\nSUMMARY:Call\nDTSTART:20260112T093000Z\nDTEND:20260112T100000Z\n"
                + "ATTENDEE:mailto:bob@example.org\nEND:VEVENT\n");
        String text = event.toICalString(false, false);
        assertTrue(text, text.contains("\r\nATTENDEE:mailto:bob@example.org\r\n"));
        assertFalse(text, text.contains("null"));
    }

    @Test
    public void textOutsideAsciiIsReadBackUnchanged() throws Exception {
        // é and € must survive reading. The block ends at END:VEVENT even though END:VCALENDAR
        // follows it.
        String text = "BEGIN:VEVENT\r\nSUMMARY:Caf\u00e9 \u20ac5\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        ICalEvent read = new ICalEvent();
        read.parseEvent(ICalEvent.readEventBlock(new BufferedReader(new StringReader(text))));
        assertEquals("Caf\u00e9 \u20ac5", read.summary);
    }
}

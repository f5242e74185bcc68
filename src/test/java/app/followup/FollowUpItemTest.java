package app.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class FollowUpItemTest {

    private static Date at(int day, int hour) {
        return new GregorianCalendar(2026, 2, day, hour, 0).getTime();
    }

    private static FollowUpItem item(int state, Date due, String message) {
        // Only the state, due date and message vary; the message serves as the sort text.
        return new FollowUpItem(0, 0, 0, 0, state, due, message, null);
    }

    @Test
    public void dueOnlyWhenOpenAndDatedAndOnceOnlyItemsNotPast() {
        Date today = at(10, 0);
        // State 0 is never due. State 1 stays due once past. State 2 is due today or later but not
        // for a past day.
        assertFalse(item(0, at(12, 9), "off").isDue(0, today));
        assertFalse(item(1, null, "undated").isDue(0, today));
        assertTrue(item(1, at(2, 9), "repeating, past").isDue(0, today));
        assertTrue(item(2, at(10, 9), "once, today").isDue(0, today));
        assertFalse(item(2, at(9, 9), "once, past").isDue(0, today));
    }

    @Test
    public void itemsSortUndatedFirstThenByDayThenByText() {
        FollowUpItem beta = item(1, null, "beta");
        FollowUpItem alpha = item(1, null, "Alpha");
        FollowUpItem zulu = item(1, at(3, 8), "zulu");
        FollowUpItem echo = item(1, at(3, 17), "Echo");
        FollowUpItem first = item(1, at(1, 12), "x");
        List items = new ArrayList(Arrays.asList(zulu, beta, first, echo, alpha));
        Collections.sort(items);
        // Undated items come first, then by day. Within a day the text decides, ignoring case, so
        // Echo at 17:00 comes before zulu at 8:00.
        assertEquals(Arrays.asList(alpha, beta, first, echo, zulu), items);
    }
}

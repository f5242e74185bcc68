package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JTable;

import com.dorritix.utils.LocaleUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import resources.Messages;

public class SortedActivityTableModelTest {

    @BeforeClass
    public static void setUpMessages() {
        // Set only when absent, so a provider set by another test stays.
        if (LocaleUtils.messagesProvider == null)
            LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
    }

    private static ActivityItem item(int key, int type, String title, Date start, Date due) {
        return new ActivityItem(null, key, key, 1, 0, type, 0, title, start, 0, due, "owner", 0, null, 0, 0, null, 0, null);
    }

    private static Date day(int d) {
        // Months count from 0, so 2 is March; 9:00 local time.
        return new GregorianCalendar(2026, 2, d, 9, 0).getTime();
    }

    @Test
    public void sortedModelSortsByColumnThenByDate() {
        SortedActivityTableModel model = new SortedActivityTableModel(null, new JTable());
        ActivityItem call = item(1, 1, "Call", day(5), null);
        ActivityItem task = item(2, 2, "Report", day(1), day(9)); // a task is dated by its due date
        ActivityItem call2 = item(3, 1, "call", day(2), null);
        model.setRows(new ArrayList(Arrays.asList(call, task, call2)));

        // Ascending: call2 (2nd), call (5th), task (due 9th). By its start on the 1st, the task
        // would have come first.
        model.setStateAt(2, true); // date
        assertEquals(Arrays.asList(call2, call, task), model.getRows());
        model.setStateAt(2, false);
        assertEquals(Arrays.asList(task, call, call2), model.getRows());

        // "Call" and "call" tie on the title, so the date orders them; "Report" follows.
        model.setStateAt(1, true); // description, equal titles ordered by date
        assertEquals(Arrays.asList(call2, call, task), model.getRows());
        // Column 0 yields the row's ActivityItem itself.
        assertSame(call2, model.getValueAt(0, 0));
    }
}

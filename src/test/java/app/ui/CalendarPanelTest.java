package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * The month grid of the date picker (date fields and the table date editor).
 */
public class CalendarPanelTest {

    private static JButton day(CalendarPanel panel, int day) {
        for (Component c : panel.getComponents()) {
            // Found by the label; the first button showing that number is taken.
            if (c instanceof JButton && ((JButton) c).getText().equals(String.valueOf(day))) {
                return (JButton) c;
            }
        }
        // Fails the test at once if the grid has no such day.
        throw new AssertionError("no button for day " + day);
    }

    @Test
    public void pickingADayReportsItEvenWhenItIsAlreadySelected() {
        CalendarPanel panel = new CalendarPanel(new GregorianCalendar(2026, Calendar.MARCH, 1));
        List<Calendar> picked = new ArrayList<>();
        panel.addPropertyChangeListener("DateChanged", e -> picked.add((Calendar) e.getNewValue()));

        day(panel, 15).doClick();
        // The second click hits a day that is already selected and must still be reported.
        day(panel, 15).doClick();

        assertEquals(2, picked.size());
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 15), picked.get(1));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 15), panel.getSelectedDate());
    }

    @Test
    public void weekStartMovesTheFirstDayAndWeekModeMarksTheWholeWeek() {
        // 1 March 2026 is a Sunday.
        CalendarPanel panel = new CalendarPanel(new GregorianCalendar(2026, Calendar.MARCH, 1));
        // With first day 1 the week starts on Monday, as the blanks asserted below show.
        panel.setFirstDayOfWeek(1);
        // In mode 1 picking Wednesday the 4th marks the whole week, Monday the 2nd to Sunday the
        // 8th.
        panel.setSelectionMode(1);
        panel.setSelectedDate(new GregorianCalendar(2026, Calendar.MARCH, 4));

        Component[] cells = panel.getComponents();
        // 7 weekday names, then 6 blanks (Monday to Saturday) before Sunday the 1st.
        assertTrue(cells[7 + 5] instanceof JLabel);
        assertEquals("1", ((JButton) cells[7 + 6]).getText());
        for (int d = 1; d <= 9; d++) {
            assertEquals("day " + d, d >= 2 && d <= 8, day(panel, d).isSelected());
        }
    }
}

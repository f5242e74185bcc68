package app.ui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Month grid of the DatePicker: a row of weekday names, optional week numbers and a button per
 * day of the shown month. Clicking a day selects it and fires the "DateChanged" property; in
 * selection mode 1 the whole week of the selected day is marked (the field shows a week range).
 */
public class CalendarPanel extends JPanel implements ActionListener {

	private final GregorianCalendar shownMonth = new GregorianCalendar();
	private Calendar selectedDate;
	/** First day of the week counted from Sunday: 0 is Sunday, 1 is Monday. */
	private int firstDayOfWeek = 0;
	/**
	 * Mode 1 marks the whole week of the selected day; any other value marks that day only.
	 */
	private int selectionMode = 0;
	private boolean showWeekNumbers = false;
	/**
	 * Passed to GregorianCalendar.setMinimalDaysInFirstWeek, so it decides the week numbers shown.
	 */
	private int minimalDaysInFirstWeek = 1;

	/**
	 * @param month a day of the month to show first; null shows the current month
	 */
	public CalendarPanel(Calendar month) {
		setOpaque(false);
		// Only the year and month are used; the day and time are ignored.
		Calendar first = month != null ? month : Calendar.getInstance();
		setDisplayedMonth(first.get(Calendar.YEAR), first.get(Calendar.MONTH));
	}

	public void setFirstDayOfWeek(int offset) {
		firstDayOfWeek = offset;
		rebuild();
	}

	public void setSelectionMode(int mode) {
		selectionMode = mode;
		rebuild();
	}

	public void setShowWeekNumbers(boolean show) {
		showWeekNumbers = show;
		rebuild();
	}

	public void setMinimalDaysInFirstWeek(int days) {
		minimalDaysInFirstWeek = days;
		rebuild();
	}

	public Calendar getSelectedDate() {
		return selectedDate;
	}

	/**
	 * A null date clears the selection.
	 */
	public void setSelectedDate(Calendar date) {
		selectedDate = date;
		rebuild();
	}

	public void setDisplayedMonth(int year, int month) {
		// Clearing first drops the time fields, so the shown month always sits on day 1 at
		// midnight.
		shownMonth.clear();
		shownMonth.set(year, month, 1);
		rebuild();
	}

	/**
	 * A day button: its text is the day of the shown month.
	 */
	public void actionPerformed(ActionEvent e) {
		// The button text must be the bare day number.
		int day = Integer.parseInt(((JButton) e.getSource()).getText());
		selectedDate = new GregorianCalendar(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), day);
		rebuild();
		// The old value is left null so that picking the already selected day is reported too.
		firePropertyChange("DateChanged", null, selectedDate);
	}

	private void rebuild() {
		removeAll();
		// Zero rows lets GridLayout add as many rows as the components need.
		int columns = showWeekNumbers ? 8 : 7;
		setLayout(new GridLayout(0, columns, 1, 1));

		// The array is indexed from Calendar.SUNDAY (1) to SATURDAY (7). With firstDayOfWeek 1, i
		// = 6 gives index 1 + 0, so Sunday comes last.
		String[] names = new DateFormatSymbols(getLocale()).getShortWeekdays();
		if (showWeekNumbers)
			add(new JLabel());
		for (int i = 0; i < 7; i++)
			add(new JLabel(names[Calendar.SUNDAY + (firstDayOfWeek + i) % 7], SwingConstants.CENTER));

		// Cloned so that shownMonth stays on day 1.
		GregorianCalendar day = (GregorianCalendar) shownMonth.clone();
		day.setFirstDayOfWeek(Calendar.SUNDAY + firstDayOfWeek % 7);
		day.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
		int month = day.get(Calendar.MONTH);
		// Blank cells before the first day: how far the first day lies from the week start.
		int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		day.add(Calendar.DAY_OF_MONTH, -lead);

		Color selection = UIManager.getColor("List.selectionBackground");
		// lead > 0 keeps the first row going when it starts in the previous month. A row that ends
		// inside the month starts another, and days past the month are blank.
		while (day.get(Calendar.MONTH) == month || lead > 0) {
			if (showWeekNumbers)
				add(new JLabel(String.valueOf(day.get(Calendar.WEEK_OF_YEAR)), SwingConstants.CENTER));
			for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				if (day.get(Calendar.MONTH) != month) {
					add(new JLabel());
					continue;
				}
				JButton button = new JButton(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				button.setMargin(new Insets(1, 1, 1, 1));
				button.addActionListener(this);
				if (isSelected(day)) {
					button.setBackground(selection);
					button.setSelected(true);
				}
				add(button);
			}
			lead = 0;
		}
		revalidate();
		repaint();
	}

	private boolean isSelected(GregorianCalendar day) {
		if (selectedDate == null)
			return false;
		if (selectionMode == 1) {
			// Cloned from day to keep its first day of the week; clear then set drops the time, so
			// before compares dates only.
			GregorianCalendar weekStart = (GregorianCalendar) day.clone();
			weekStart.clear();
			weekStart.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
			weekStart.add(Calendar.DAY_OF_MONTH, -((weekStart.get(Calendar.DAY_OF_WEEK) - weekStart.getFirstDayOfWeek() + 7) % 7));
			GregorianCalendar weekEnd = (GregorianCalendar) weekStart.clone();
			// weekEnd is exclusive: the selected week covers weekStart up to six days later.
			weekEnd.add(Calendar.DAY_OF_MONTH, 7);
			return !day.before(weekStart) && day.before(weekEnd);
		}
		// Year plus day of year compares dates and ignores the time of day.
		return selectedDate.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& selectedDate.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}
}

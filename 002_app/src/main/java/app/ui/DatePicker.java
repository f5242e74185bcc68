/*
 * A month calendar with a month/year header and an optional hours:minutes:seconds AM/PM row,
 * reporting the chosen date and time to a DateChooserListener. The constructor chains the spinner
 * models so stepping seconds past 59 carries into minutes, minutes into hours, hours past 11 into
 * AM/PM, and months past December or January into the year. Month and year changes redraw the
 * CalendarPanel through refreshCalendar, while time spinner changes write into selectedDate and
 * notify the listener. The updating flag mutes both reactions while setDate, nextMonth and
 * previousMonth set several spinners, each batch ending in one refreshCalendar.
 */
package app.ui;

import com.dorritix.richtext.FixedWidthSpinner;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.ui.color.GradientPanel2;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.ui.imaging.IconRegistry;
import resources.BundleRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DatePicker extends LayoutPanel implements ActionListener, ChangeListener {
    /**
     * The month spinner's values are these exact String instances; monthIndex maps a value back to
     * 0–11 by identity, matching Calendar.MONTH numbering.
     */
    private String[] monthNames = BundleRegistry.getMonthNames(0);
    /**
     * Index 0 is shown for Calendar.AM_PM 0 and index 1 for 1; the time code tells AM from PM by
     * identity with amPmNames[0].
     */
    String[] amPmNames = BundleRegistry.getAmPmNames();
    private JSpinner yearSpinner;
    private JSpinner monthSpinner;
    JSpinner hourSpinner;
    JSpinner minuteSpinner;
    JSpinner secondSpinner;
    JSpinner amPmSpinner;
    private JButton previousButton;
    private JButton nextButton;
    private JPanel headerPanel;
    private JLabel timeSeparator1;
    private JLabel timeSeparator2;
    /**
     * The current selection, shared with KeyAction; shiftDate and stateChanged change this object
     * in place, and when it is null they work on a fresh current-time Calendar instead.
     */
    Calendar selectedDate;
    private JPanel timePanel;
    private JPanel monthYearPanel;
    /**
     * Receives onDateChosen and hide calls; shiftDate and KeyAction call it without a null check,
     * so setup should supply it before keys are used.
     */
    DateChooserListener popup;
    private boolean showTime;
    CalendarPanel calendarView;
    /**
     * While true, refreshCalendar returns at once and stateChanged ignores time spinner changes.
     */
    private boolean updating = false;
    private int style;

    public DatePicker() {
        super(true);

        initComponents();

        previousButton.setIcon(IconRegistry.getIcon("Previous"));
        nextButton.setIcon(IconRegistry.getIcon("Next"));
        setBackground(Color.WHITE);
        ((GradientPanel2) headerPanel).setOffsetY(-1);

        Calendar x = Calendar.getInstance();

        yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#####"));
        // Year stays within 1800–2500; the initial 2000 is replaced by the current year on the
        // next line.
        SpinnerNumberModel model = new SpinnerNumberModel(2000, 1800, 2500, 1);
        yearSpinner.setModel(model);
        yearSpinner.setValue(x.get(Calendar.YEAR));

        WrappingListModel listModel = new WrappingListModel(monthNames);
        // Stepping the month spinner past December or before January also steps this year model.
        listModel.linkModel(model);
        monthSpinner.setModel(listModel);
        monthSpinner.setValue(monthNames[x.get(Calendar.MONTH) - 0]);

        WrappingListModel amPmModel = new WrappingListModel(amPmNames);
        amPmSpinner.setModel(amPmModel);
        amPmSpinner.setValue(amPmNames[x.get(Calendar.AM_PM) == 1 ? 1 : 0]);

        hourSpinner.setEditor(new JSpinner.NumberEditor(hourSpinner, "00"));
        WrappingNumberModel hourModel = new WrappingNumberModel(1, 1, 12, 1);
        // Wrap value 12 flips AM/PM when the hour steps from 11 to 12 or steps down from 12;
        // stepping seconds up at 11:59:59 AM carries through minute and hour to 12:00:00 PM.
        hourModel.linkTo(amPmModel, 12);
        hourSpinner.setModel(hourModel);
        hourSpinner.setValue(x.get(Calendar.HOUR));

        minuteSpinner.setEditor(new JSpinner.NumberEditor(minuteSpinner, "00"));
        WrappingNumberModel minuteModel = new WrappingNumberModel(0, 0, 59, 1);
        // Wrap value 0: a minute rolling from 59 to 0, or stepping down from 0, carries into the
        // hour; seconds link to minutes the same way below.
        minuteModel.linkTo(hourModel, 0);
        minuteSpinner.setModel(minuteModel);
        minuteSpinner.setValue(x.get(Calendar.MINUTE));

        secondSpinner.setEditor(new JSpinner.NumberEditor(secondSpinner, "00"));
        WrappingNumberModel secondModel = new WrappingNumberModel(0, 0, 59, 1);
        secondModel.linkTo(minuteModel, 0);
        secondSpinner.setModel(secondModel);
        secondSpinner.setValue(x.get(Calendar.SECOND));

        calendarView = new CalendarPanel(null);
        add(calendarView, BorderLayout.CENTER);
        // A day clicked in the calendar becomes the chosen date through DateChangedListener,
        // combined with the current time spinners.
        calendarView.addPropertyChangeListener(new DateChangedListener(this));
        selectedDate = x;
        refreshCalendar();
        registerKeyBindings();

        previousButton.setActionCommand("PreviousAction");
        nextButton.setActionCommand("NextAction");
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        // Listeners are attached only after all initial setValue calls, so seeding the spinners
        // fires neither refreshCalendar nor stateChanged.
        yearSpinner.addChangeListener(this);
        monthSpinner.addChangeListener(this);
        hourSpinner.addChangeListener(this);
        minuteSpinner.addChangeListener(this);
        secondSpinner.addChangeListener(this);
        amPmSpinner.addChangeListener(this);
    }

    /**
     * weekMode 0 hides week numbers; 1 shows them with one day needed in the first week, 2 needs
     * four days and 3 a full week, other positive values keep one; style is passed on as the first
     * day of the week.
     */
    public void setup(DateChooserListener dcl, boolean showTime, int style, int selectionMode, int weekMode) {
        popup = dcl;
        this.showTime = showTime;
        this.style = style;
        calendarView.setFirstDayOfWeek(style);
        calendarView.setSelectionMode(selectionMode);
        int minDay = 1;
        calendarView.setShowWeekNumbers(weekMode > 0);
        if (weekMode == 2)
            minDay = 4;
        else if (weekMode == 3)
            minDay = 7;
        calendarView.setMinimalDaysInFirstWeek(minDay);

        // With showTime false the time row is hidden and setDate also leaves the time spinners
        // alone.
        timePanel.setVisible(showTime);
    }

    public void updateUI() {
        super.updateUI();

        // The null checks let this run before initComponents has created the panels.
        if (headerPanel != null) {
            ((GradientPanel2) headerPanel).setStartColor(UIManager.getColor("control"));
            ((GradientPanel2) headerPanel).setEndColor(LafHelper.getTabGradientColors()[0]);
        }
        if (timePanel != null) {
            ((GradientPanel2) timePanel).setEndColor(UIManager.getColor("control"));
            ((GradientPanel2) timePanel).setStartColor(LafHelper.getTabGradientColors()[0]);
        }
        monthNames = BundleRegistry.getMonthNames(0);
        amPmNames = BundleRegistry.getAmPmNames();
    }

    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        // The time row is kept left-to-right so hours, minutes and seconds never appear mirrored.
        timePanel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }

    public void clearPopup() {
        this.popup = null;
    }

    public DateChooserListener getPopup() {
        return popup;
    }

    /**
     * Stores the given Calendar object itself, so later shiftDate or time edits change the
     * caller's instance; null clears the calendar selection and shows the current month.
     */
    public void setDate(Calendar date) {
        selectedDate = date;
        if (date == null) {
            calendarView.setSelectedDate(null);
            Calendar sysDate = Calendar.getInstance();
            date = new GregorianCalendar(sysDate.get(Calendar.YEAR), sysDate.get(Calendar.MONTH), sysDate.get(Calendar.DAY_OF_MONTH));
        } else
            calendarView.setSelectedDate(new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
        // Muting keeps these setValue calls from redrawing the calendar or writing the time back
        // into selectedDate; one refreshCalendar follows.
        updating = true;
        yearSpinner.setValue(date.get(Calendar.YEAR));
        monthSpinner.setValue(monthNames[date.get(Calendar.MONTH) - 0]);
        if (showTime) {
            int hourValue = date.get(Calendar.HOUR);
            // Calendar.HOUR runs 0–11 while the spinner shows 1–12, so 0 becomes 12: 00:30 is
            // shown as 12:30 AM.
            if (hourValue == 0) hourValue = 12;
            hourSpinner.setValue(hourValue);
            minuteSpinner.setValue(date.get(Calendar.MINUTE));
            secondSpinner.setValue(date.get(Calendar.SECOND));
            amPmSpinner.setValue(date.get(Calendar.AM_PM) == 1 ? amPmNames[1] : amPmNames[0]);
        }
        updating = false;
        refreshCalendar();
    }

    /**
     * Compares by reference, so only the String objects held in monthNames match; any other value
     * gives -1.
     */
    private int monthIndex(String month) {
        for (int i = 0; i < monthNames.length; i++) {
            if (monthNames[i] == month) return i + 0;
        }
        return -1;
    }

    /**
     * The header (previous, month, year, next) goes NORTH and the time row SOUTH; the constructor
     * adds the calendar at CENTER.
     */
    private void initComponents() {
        headerPanel = new GradientPanel2(UIManager.getColor("control"), LafHelper.getTabGradientColors()[0], 0, 25,false, true);
        previousButton = new StyledButton();
        monthYearPanel = new LayoutPanel(false);
        monthSpinner = new FixedWidthSpinner(10);
        yearSpinner = new FixedWidthSpinner(10);
        nextButton = new StyledButton();
        timePanel = new GradientPanel2(LafHelper.getTabGradientColors()[0], UIManager.getColor("control"), 0, 25,false, true);
        hourSpinner = new FixedWidthSpinner(10);
        timeSeparator2 = new JLabel();
        minuteSpinner = new FixedWidthSpinner(10);
        timeSeparator1 = new JLabel();
        secondSpinner = new FixedWidthSpinner(10);
        amPmSpinner = new FixedWidthSpinner(10);

        setLayout(new BorderLayout());

        headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        headerPanel.setLayout(new BorderLayout(2, 0));
        headerPanel.add(previousButton, BorderLayout.WEST);
        monthYearPanel.setLayout(new BorderLayout(5, 0));
        monthYearPanel.add(monthSpinner, BorderLayout.CENTER);
        monthYearPanel.add(yearSpinner, BorderLayout.EAST);
        headerPanel.add(monthYearPanel, BorderLayout.CENTER);
        headerPanel.add(nextButton, BorderLayout.EAST);
        add(headerPanel, BorderLayout.NORTH);
        timePanel.add(hourSpinner);
        timeSeparator2.setText(":");
        timePanel.add(timeSeparator2);
        timePanel.add(minuteSpinner);
        timeSeparator1.setText(":");
        timePanel.add(timeSeparator1);
        timePanel.add(secondSpinner);
        timePanel.add(amPmSpinner);
        add(timePanel, BorderLayout.SOUTH);
    }

    /**
     * Setting spinner values directly skips the wrapping models' carry, so the year change is done
     * here: month index 11 becomes 0 and the year rises by one.
     */
    private void nextMonth() {
        updating = true;
        int year = (Integer) yearSpinner.getValue();
        int month = monthIndex((String) monthSpinner.getValue());
        if (month == 11) {
            year++;
            month = 0;
        } else
            month++;
        yearSpinner.setValue(year);
        monthSpinner.setValue(monthNames[month]);
        updating = false;
        refreshCalendar();
    }

    /**
     * Mirror of nextMonth: index 0 becomes 11 and the year drops by one.
     */
    private void previousMonth() {
        updating = true;
        int year = (Integer) yearSpinner.getValue();
        int month = monthIndex((String) monthSpinner.getValue());
        if (month == 0) {
            year--;
            month = 11;
        } else
            month--;
        yearSpinner.setValue(year);
        monthSpinner.setValue(monthNames[month]);
        updating = false;
        refreshCalendar();
    }

    /**
     * Shows the month named by the spinners rather than selectedDate, so browsing months leaves
     * the selection unchanged.
     */
    private void refreshCalendar() {
        if (updating) return;
        int year = (Integer) yearSpinner.getValue();
        int month = monthIndex((String) monthSpinner.getValue());
        calendarView.setDisplayedMonth(year, month);
    }

    /**
     * Months are added before days, so Calendar clamps first: the 31st plus one month lands on the
     * last day of a shorter month before deltaDay applies; setDate then syncs the view and the
     * listener is told.
     */
    final void shiftDate(int deltaMonth, int deltaDay) {
        Calendar d = selectedDate;
        if (d == null) d = Calendar.getInstance();
        d.add(Calendar.MONTH, deltaMonth);
        d.add(Calendar.DAY_OF_MONTH, deltaDay);
        setDate(d);
        popup.onDateChosen(d);
    }

    public void stateChanged(ChangeEvent e) {
        // Month or year changes only redraw; refreshCalendar itself honours the updating flag.
        if (e.getSource() == monthSpinner || e.getSource() == yearSpinner) {
            refreshCalendar();
        } else {
            if (updating) return;
            int hourValue = (Integer) hourSpinner.getValue();
            // 12 is stored as HOUR 0, so 12 AM is midnight and 12 PM noon; the result is written
            // into selectedDate and reported only if a listener is set.
            if (hourValue == 12) hourValue = 0;
            Calendar date = selectedDate;
            if (date == null) date = Calendar.getInstance();
            date.set(Calendar.HOUR, hourValue);
            date.set(Calendar.MINUTE, (Integer) minuteSpinner.getValue());
            date.set(Calendar.SECOND, (Integer) secondSpinner.getValue());
            date.set(Calendar.AM_PM, amPmSpinner.getValue() == amPmNames[0] ? 0 : 1);
            if (popup != null)
                popup.onDateChosen(date);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // In a right-to-left orientation the two buttons swap meaning, so the previous button
        // moves forward a month.
        if (command == "PreviousAction") {
            if (getComponentOrientation().isLeftToRight())
                previousMonth();
            else
                nextMonth();
        } else if (command == "NextAction") {
            if (getComponentOrientation().isLeftToRight())
                nextMonth();
            else
                previousMonth();
        }
    }

    public void registerKeyBindings() {
        KeyStroke[] keyStrokes = {KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false),
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false)};

        // WHEN_IN_FOCUSED_WINDOW makes the keys work while any component in the window has focus;
        // each KeyAction also serves as its own action map key.
        InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getActionMap();
        for (int i = 0; i < keyStrokes.length; i++) {
            KeyAction action = new KeyAction(this, keyStrokes[i]);
            inputMap.put(keyStrokes[i], action);
            actionMap.put(action, action);
        }
    }
}

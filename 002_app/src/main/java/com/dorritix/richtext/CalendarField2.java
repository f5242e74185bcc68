/*
 * Shows and edits one date or a seven-day range, either as a button labelled with the formatted
 * date or, after setTextMode(true), as a text field with an arrow button and an optional time
 * combo. The button and the arrow share one CalendarButtonListener that toggles a TimePopupMenu,
 * and CalendarKeyListener opens and closes that same popup from the keyboard. setDate and
 * setCalendar pass a value to showCalendar, which formats it, stores it in selectedCalendar and
 * fires a property change. getCalendar reads the value back, parsing the text in text mode and
 * recording a failed parse, which validateWithComponent later reports. The format comes from
 * getDateFormat on every call, so the pattern, lenient and style setters affect all later display
 * and parsing.
 */
package com.dorritix.richtext;

import com.dorritix.ui.color.IconButton;
import com.dorritix.ui.color.IconLayer;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import app.ui.DatePicker;
import calendar.CalendarFormat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A date field that is shown either as a calendar button or, in text mode, as an editable text field with a popup arrow.
 */
public class CalendarField2 extends LayoutPanel
{
    /**
     * -1 means no fixed width; any other value overrides the preferred and minimum width.
     */
    private int fixedWidth = -1;
    int weekStartOffset = 0;
    int rangeDays = 0;
    boolean parseLenient = false;
    private boolean showTime = false;
    private boolean textMode = false;
    boolean rangeMode = false;
    private boolean useFullStyle = false;
    public LimitedTextField textField;
    private IconButton textArrowButton;
    private ToolbarActionButton calendarButton;
    private String dateFormatPattern = null;
    private JButton toggleButton;
    TimePopupMenu popup;
    /**
     * Static and therefore shared by every CalendarField2; it is cleared whenever the
     * look-and-feel or orientation changes.
     */
    static DatePicker cachedPanel;
    private TimeComboBox timePanel;
    /**
     * The control that currently shows the date: calendarButton until setTextMode(true) replaces
     * it with textField; several methods branch on whether it is a JTextField.
     */
    JComponent editor;
    private ActionListener arrowListener;
    /**
     * The last date shown; getCalendar returns it in button mode.
     */
    private GregorianCalendar selectedCalendar = new GregorianCalendar();
    /**
     * Once non-null, showText no longer changes the button text, so the label stays fixed while
     * the selected date is still tracked.
     */
    private String displayText = null;
    /**
     * Set by parseDate on unparseable text and cleared only at the start of getCalendar;
     * validateWithComponent reads it.
     */
    private boolean invalidInput = false;
    private Calendar parsedCalendar = null;

    public CalendarField2()
    {
        // Runs before init, so updateUI must tolerate a null popup and calendarButton.
        this.updateUI();
        init();
    }

    private void init()
    {
        popup = new TimePopupMenu(this);
        // The initial week start and week numbering come from the user's calendar settings.
        setWeekStartOffset(CalendarFormat.getWeekStartDay());
        setRangeDays(CalendarFormat.getFirstWeekOfYear());
        calendarButton = new ToolbarActionButton();
        calendarButton.setFont(calendarButton.getFont().deriveFont(Font.BOLD));
        calendarButton.setRequestFocusEnabled(false);
        calendarButton.setIcon(new ImageIcon(getClass().getResource("/Icons/CalendarArrow.png")));

        if (SystemUtils.isMac())
        {
            calendarButton.putClientProperty("JButton.buttonType", "gradient");
            calendarButton.setMargin(new Insets(8, 8, 8, 8));
        }

        // The same listener instance is later given to the text-mode arrow button, so both toggle
        // one popup.
        arrowListener = new CalendarButtonListener(this);
        calendarButton.addActionListener(arrowListener);
        this.setLayout(new BorderLayout(5, 0));
        this.editor = calendarButton;
        this.add(calendarButton, BorderLayout.CENTER);
    }

    // Purpose: Get the Time Panel
    // Returns: TimeComboBox Object
    public TimeComboBox getTimePanel()
    {
        return this.timePanel;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The arrow button is created together with textField, so one null check covers both.
        if (textField != null)
        {
            textField.setEnabled(enabled);
            textArrowButton.setEnabled(enabled);
        }

        if (toggleButton != null)
        {
            toggleButton.setEnabled(enabled);
        }

        if (this.timePanel != null)
        {
            timePanel.setEnabled(enabled);
        }

        // super.setEnabled is not called here, so only the child controls change state.
        calendarButton.setEnabled(enabled);
    }

    public void setTextMode(boolean value)
    {
        this.textMode = value;

        if (this.textMode)
        {
            // Each call with true builds a new text field and arrow button.
            textField = new LimitedTextField();
            IconLayer l = new IconLayer(textField);
            textArrowButton = new IconButton(this.getClass().getResource("/Icons/CalendarArrow.png"));
            textArrowButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            textArrowButton.addActionListener(arrowListener);
            l.addButton(textArrowButton, 1);

            textField.setColumns(10);

            this.editor = textField;

            updateLayout();

            textField.addKeyListener(new CalendarKeyListener(this));
            textField.addFocusListener(new TimePickerFocusHandler(this));
        }
    }

    private void updateLayout()
    {
        // updateLayout places textField, so it expects setTextMode(true) to have run; each call
        // with showTime set also builds a new TimeComboBox.
        this.removeAll();

        this.add(textField, BorderLayout.CENTER);

        if (this.showTime)
        {
            this.timePanel = new TimeComboBox();

            this.timePanel.addTimeChangeListener(new ActionEventRelay(this));

            this.timePanel.setInterval(TimeComboBox.DEFAULT_INTERVAL);

            this.add(timePanel, BorderLayout.EAST);
        }
    }

    // Purpose: to show the text in the text field or on the calendar button
    // Parameters: String value
    // Returns: No Return type
    private void showText(String value)
    {
        // Branches on the type of the editor rather than on the textMode flag.
        if (this.editor instanceof JTextField)
        {
            textField.setText(value);
        }
        else if (displayText == null)
        {
            calendarButton.setText(value);
        }
    }

    public void setDisplayText(String text)
    {
        this.displayText = text;
        calendarButton.setText(text);
    }

    // Purpose: to show Date on Calendar
    // Parameters: Calendar instance
    // Returns: No Return type
    private void showCalendar(Calendar calendar)
    {
        if (calendar == null)
        {
            showText("");
            return;
        }

        DateFormat df = getDateFormat();

        if (rangeMode)
        {
            // weekStartOffset counts from Sunday, since Calendar.SUNDAY is 1, so offset 1 selects
            // Monday. The date steps back to the most recent week start day, or stays on it.
            if (calendar.get(Calendar.DAY_OF_WEEK) != (weekStartOffset + 1))
            {
                // E.g. offset 1 (Monday, DAY_OF_WEEK 2) and a Thursday (5): (5 − 2 + 7) % 7 = 3
                // days back gives Monday, and adding 6 below gives Sunday, so the text reads
                // Monday - Sunday.
                calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) - (weekStartOffset + 1) + 7) % 7));
            }

            // selectedCalendar keeps the week start, while the caller's calendar object is then
            // moved on six days and ends on the last day of the range.
            selectedCalendar.setTime(calendar.getTime());

            String s = df.format(calendar.getTime()) + " - ";

            calendar.add(Calendar.DAY_OF_MONTH, 6);
            showText(s + df.format(calendar.getTime()));
        }
        else
        {
            showText(df.format(calendar.getTime()));
            selectedCalendar.setTime(calendar.getTime());
        }

        // The old and new values differ, so the event fires on every call that shows a date.
        firePropertyChange("ActionEvent", 0, 1);
    }

    // Purpose: to show Date on Calendar
    // Parameters: Date instance
    // Returns: No Return type
    public void setDate(Date date)
    {
        // A null date only clears the text; selectedCalendar and the time combo keep their values
        // and no property change fires.
        if (date == null)
        {
            showText("");
            return;
        }

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        setCalendar(cal);
    }

    // Purpose: to show Date on Calendar
    // Parameters: Calendar instance
    // Returns: No Return type
    public void setCalendar(Calendar date)
    {
        if (showTime)
        {
            // Needs timePanel, which exists only after updateLayout has run with showTime set.
            timePanel.setCalendar(date);
        }

        showCalendar(date);
    }

    /**
     * Sets the field to a fixed number of pixels wide. When this is set, the field will be a constant width, regardless of the
     * user's LAF.
     *
     * @param width the width in pixels.
     */
    public void setFixedWidth(int width)
    {
        fixedWidth = width;
    }

    @Override
    public Dimension getMinimumSize()
    {
        // With a fixed width the minimum equals the preferred size, so layouts cannot squeeze the
        // field below it.
        if (fixedWidth == -1)
        {
            return super.getMinimumSize();
        }
        else
        {
            return getPreferredSize();
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension prefSize = super.getPreferredSize();

        if (fixedWidth != -1)
        {
            // Only the width is fixed; the height still follows the look-and-feel.
            prefSize.width = fixedWidth;
        }

        return prefSize;
    }

    /**
     * Validates the date entered via the text field component. This method only has any effect when the component is operating in
     * text mode.
     *
     * @param isNullAllowed
     * @param checkYearRange
     * @param showMessage
     * @param intentifier
     *
     * @return false if the text is not a valid date format or is not within the supported range.
     */
    public boolean validate(boolean isNullAllowed, boolean checkYearRange, boolean showMessage, String intentifier)
    {
        return validateWithComponent(isNullAllowed, checkYearRange, showMessage, intentifier, null, null);
    }

    public boolean validateWithComponent(boolean isNullAllowed, boolean checkYearRange, boolean showMessage, String intentifier, JComponent comp, Object componentName)
    {
        boolean invalidDate = false;

        // nothing to validate in calendar mode, that is, when the
        // editor is showing a button.
        if (!(editor instanceof JTextField))
        {
            return true;
        }

        // These checks read state left by the last getCalendar or parseDate call and do not parse
        // the text again, so getCalendar has to run first for a current answer.
        if (this.invalidInput)
        {
            invalidDate = true;
        }
        else if ((!isNullAllowed) && (parsedCalendar == null))
        {
            // Blank text parses to null without setting invalidInput, so it fails only here, when
            // nulls are not allowed.
            invalidDate = true;
        }
        else if (checkYearRange && (parsedCalendar != null) && ((parsedCalendar.get(Calendar.YEAR) < 1753) || (parsedCalendar.get(Calendar.YEAR) > 3000)))
        {
            invalidDate = true;
        }

        if (invalidDate)
        {
            if (showMessage)
            {
                if (intentifier == null)
                {
                    intentifier = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "date");
                }

                DialogUtils.showMessage(this, intentifier + ' ' + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "you_have_entered_is_invalid.\nPlease_try_again..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, false);
            }

            // Brings the field into view: a tabbed pane selects componentName as its tab
            // component, and a panel is treated as using CardLayout and shows the card named
            // componentName.
            if (comp instanceof JTabbedPane)
            {
                ((JTabbedPane)comp).setSelectedComponent((Component)componentName);
            }
            else if (comp instanceof JPanel)
            {
                ((CardLayout)comp.getLayout()).show(comp, (String)componentName);
            }

            textField.requestFocus();
            textField.selectAll();
        }

        return !invalidDate;
    }

    public void requestFocus()
    {
        if (editor != null)
        {
            editor.requestFocus();
        }
        else
        {
            super.requestFocus();
        }
    }

    public Calendar parseDate(String value)
    {
        // Null or blank input returns null without marking the input invalid.
        if (value == null)
        {
            return null;
        }

        value = value.trim();

        if (value.length() == 0)
        {
            return null;
        }

        Date dt = null;

        try
        {
            // DateFormat.parse(String) throws when the start of the text cannot be parsed, and it
            // ignores any text after a valid date.
            dt = getDateFormat().parse(value);
        }
        catch (Throwable t)
        {
            if (this.parseLenient)
            {
                try
                {
                    // In lenient mode the primary format is a date-time one, so a date-only MEDIUM
                    // format is tried next.
                    dt = LocaleUtils.getSafeDateFormat(DateFormat.MEDIUM).parse(value);
                }
                catch (Throwable t2)
                {
                }
            }
        }

        if (dt != null)
        {
            GregorianCalendar ret = new GregorianCalendar();
            ret.setTime(dt);
            // parsedCalendar is set only on success; getCalendar clears it first, so a failed
            // parse leaves it null.
            this.parsedCalendar = ret;
            return ret;
        }
        else
        {
            invalidInput = true;
            return null;
        }
    }

    public String getText()
    {
        return textField.getText();
    }

    public Calendar getCalendar()
    {
        // Resets the parse state that parseDate sets and validateWithComponent reads.
        this.invalidInput = false;

        if (editor instanceof JTextField)
        {
            this.parsedCalendar = null;

            Calendar tmp = parseDate(textField.getText());

            if ((tmp != null) && showTime)
            {
                Calendar g = this.timePanel.getCalendar();

                if (g != null)
                {
                    // The date comes from the text and the time of day from the time combo.
                    tmp.set(Calendar.HOUR_OF_DAY, g.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, g.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, g.get(Calendar.SECOND));
                    tmp.set(Calendar.MILLISECOND, g.get(Calendar.MILLISECOND));
                }
            }

            return tmp;
        }
        else
        {
            if (!parseLenient)
            {
                // Strict mode returns a new calendar at midnight of the selected day, so callers
                // cannot change selectedCalendar through it.
                return new GregorianCalendar(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
            }
            else
            {
                // Lenient mode returns the live selectedCalendar with its time; changing it
                // changes this field's state.
                return selectedCalendar;
            }
        }
    }

    // Purpose: updateUI() method setting
    // Parameters: No Parameters
    // Returns: No Return type
    @Override
    public final void updateUI()
    {
        super.updateUI();

        if (popup != null)
        {
            if (popup.isVisible())
            {
                popup.hide();
            }

            SwingUtilities.updateComponentTreeUI(popup);
        }

        cachedPanel = null;

        if (calendarButton != null)
        {
            calendarButton.setFont(calendarButton.getFont().deriveFont(Font.BOLD));
        }
    }

    // Purpose: applyComponentOrientation() method setting
    // Parameters: ComponentOrientation instance
    // Returns: No Return type
    public void applyComponentOrientation(ComponentOrientation o)
    {
        super.applyComponentOrientation(o);

        cachedPanel = null;

        if (popup != null)
        {
            popup.applyComponentOrientation(o);
        }
    }

    public void setWeekStartOffset(int offset)
    {
        this.weekStartOffset = offset;
    }

    public void setRangeDays(int days)
    {
        this.rangeDays = days;
    }

    public void setParseLenient(boolean value)
    {
        this.parseLenient = value;
    }

    public void setShowTime(boolean value)
    {
        this.showTime = value;
        this.updateLayout();
    }

    public void setRangeMode(boolean value)
    {
        this.rangeMode = value;
    }

    public void setUseFullStyle(boolean value)
    {
        this.useFullStyle = value;
    }

    public void setDateFormatPattern(String pattern)
    {
        this.dateFormatPattern = pattern;
    }

    private DateFormat getDateFormat()
    {
        // Precedence: an explicit pattern first, then the lenient date-time format, then FULL
        // style outside range mode, else MEDIUM; range mode with useFullStyle still gets MEDIUM.
        if (this.dateFormatPattern != null)
        {
            // A new format is built on each call, so no instance is shared between parses.
            return new SimpleDateFormat(dateFormatPattern);
        }
        else
        {
            if (this.parseLenient)
            {
                return LocaleUtils.getSafeDateTimeFormat();
            }
            else
            {
                return (!rangeMode && useFullStyle) ? DateFormat.getDateInstance(DateFormat.FULL) : LocaleUtils.getSafeDateFormat(DateFormat.MEDIUM);
            }
        }
    }
}

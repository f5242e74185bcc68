package com.dorritix.ui;

import com.dorritix.utils.DateUtils;
import com.dorritix.utils.LocaleUtils;

import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.accessibility.Accessible;
import javax.swing.JTextField;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Displays a time selection GUI to the user.
 *
 */
public class TimeComboBox extends ComboBase {
    /**
     * The number of intervals in each hour.
     */
    public static int DEFAULT_STEPS_PER_HOUR = 2;
    private int
            stepsPerHour = DEFAULT_STEPS_PER_HOUR;
    private boolean
            allowNoTime = false;
    boolean
    /**
     * Whether  the combo is currently updating (prevents change events being caught).
     */ updating = false;


    public TimeComboBox() {


            // Editable so times that are not in the list can be typed.
            this.setEditable(true);
            this.setMaximumRowCount(16);
            rebuildItems();


    }

    public void addEditorChangeListener(PropertyChangeListener theListener)
    {
        // Each call adds another document listener to the editor; calling it twice gives double
        // events.
        this.addPropertyChangeListener(theListener);

        ((JTextField)this.getEditor().getEditorComponent()).
            getDocument().addDocumentListener(new TimeComboDocumentListener(this));
    }

    public void setAllowNoTime
  (boolean allowNoTime)
{
    // The rows are rebuilt with "No Time" at index 0 when allowed.
    this.allowNoTime = allowNoTime;

      // Make sure the new row is added.
      rebuildItems();
  }

    public void setStepsPerHour(int stepsPerHour)
{
    this.stepsPerHour = stepsPerHour;

    rebuildItems();
  }

    /**
     * Sets the date value for this combo box.
     */
  public void setDate(Date dateValue)
{
    Calendar cal = Calendar.getInstance();

    cal.setTime(dateValue);

      setCalendar(cal);
  }

    /**
     * Sets the calendar value for this combo box.
     */
  public void setCalendar(Calendar theCal)
{
    // Set so the editor's document listener sends no change events while the selection is set
    // programmatically.
    updating = true;

        if (theCal == null)
    {
      // Select the "No Time" row if available, otherwise nothing.
        if (allowNoTime)
        this.setSelectedIndex(0);
      else
{
        this.setSelectedItem(null);
      }
      updating = false;
      return;
    }
      else if (allowNoTime && DateUtils.isMidnight(theCal))
    {
      // Midnight counts as no time when the "No Time" row exists.
      this.setSelectedIndex(0);
    }
      else
  {
    this.setSelectedItem(LocaleUtils.getTimeFormat(DateFormat.SHORT).format(theCal.getTime()));

        // An off-grid time such as 10:17 with 2 steps leaves no match; the list scrolls to row
        // hour * stepsPerHour, 20. This ignores the extra "No Time" row.
        if (this.getSelectedIndex() == -1)
        {
          // The time is not in the list, so scroll the popup list to the
            // first row of its hour.
          Accessible ui = this.getUI().getAccessibleChild(this, 0);

          if (ui instanceof ComboPopup)
            ((ComboPopup)ui).
              getList().
                ensureIndexIsVisible(theCal.
                  get(Calendar.HOUR_OF_DAY) *
                    stepsPerHour);
        }
        }

      updating = false;

  }

    /**
     * Parses a time string in the locale's short time format.
     * @param timeString The text to parse.
     * @return The parsed time, or null if the text cannot be parsed.
     */
    public static Calendar parseTime(String timeString) {
        // Any parse failure, including a null string, returns null.
        boolean thrown = false;

        DateFormat mediumFormat = LocaleUtils.getTimeFormat(DateFormat.SHORT);

        Date date = null;
        try {
            date = mediumFormat.parse(timeString);
        } catch (Throwable e) {
            thrown = true;
        }
        if (thrown == true) {
            return null;
        }

        GregorianCalendar newCal = new GregorianCalendar();

        // Only the time parsed in the short format is set, so the date part is whatever the parser
        // gave.
        newCal.setTime(date);

        return (newCal);
    }


    /**
     * Returns the time of the editor text, or null if none is set.
     */
    public Calendar getCalendar() {

        // Check if no time has been set at all. In that case, return null.
        if (this.allowNoTime && this.getSelectedIndex() == 0) {
            // Index 0 is the "No Time" row only when allowNoTime is set.
            return null;
        }
        // Otherwise, parse the editor text.
        String time = ((JTextField) this.getEditor().getEditorComponent()).getText();

        if (time == null) {
            return null;
        } else {
            return (TimeComboBox.parseTime(time));
        }
    }


    /**
     * Rebuilds the items of this combo box.
     */
  public void rebuildItems()
{
    updating = true;
    // Capacity is the 24 * stepsPerHour time rows plus the optional "No Time" row.
    ArrayList<String> itemsArray = new ArrayList<String>(1 + 24 * stepsPerHour);
    Calendar cal = Calendar.getInstance();
    DateFormat format = LocaleUtils.getTimeFormat(DateFormat.SHORT);

      if (allowNoTime)
      itemsArray.add("No Time");

    // Clear seconds and milliseconds.
      cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    // With stepsPerHour 2 the step is 30 minutes, giving 48 rows. Steps of 0 divide by zero; steps
    // above 60 give a 0 minute step and an endless loop.
    int minuteDivision = 60 / stepsPerHour;

      for (int h = 0; h < 24;h++)
    {
      cal.set(Calendar.HOUR_OF_DAY, h);

        for (int min = 0;min < 60; min += minuteDivision)
      {
        cal.set(Calendar.MINUTE, min);

            itemsArray.add(format.format(cal.getTime()));
      }
    }

      // Replaces the model while updating is set, so no change events are sent.
      setModel(new ObjectListModel(itemsArray));
    updating = false;
  }

}

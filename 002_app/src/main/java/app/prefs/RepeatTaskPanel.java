/*
 * Lazily builds a Swing panel for editing a task's recurrence rule, and copies values between its
 * controls and a RecurrencePattern. The constructor builds nothing. The first componentShown event
 * creates the widgets, the toggle-button strip and the spinner and combo models. Then
 * loadRepeatInfo fills the controls from the pattern, and updateRepeatCard shows the card that
 * matches the selected toggle. Later toggle clicks reach actionPerformed, which calls
 * updateRepeatCard again. Callers then use validateRepeat and saveRepeatInfo; until the panel has
 * been shown once, the initialized flag makes them return true and 0 at once, and afterwards
 * saveRepeatInfo writes each changed value back and marks that field dirty.
 */
package app.prefs;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.swingext.ButtonStripHandlerInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;

import resources.BundleRegistry;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Implements ActionListener for the repeat toggles, and ComponentListener only to catch the first
 * show; the other three component callbacks have no work to do.
 */
public class RepeatTaskPanel extends com.dorritix.richtext.LayoutPanel 
  implements ActionListener, ComponentListener 
{
  /**
   * When false, loadRepeatInfo copies the stored pattern into the controls even for repeat type 0,
   * instead of presetting a weekday from startDate.
   */
  private boolean editable;
  /**
   * Decides whether the note under the end-date controls is visible; componentShown applies it and
   * shrinks the end-date panel when the note is hidden.
   */
  private boolean showNote;
  /**
   * Read only by loadRepeatInfo, which runs once on the first show, so it must be set before then
   * to have any effect. Its day of week becomes the single checked weekday for an editable pattern
   * that has no repeat type yet.
   */
  private Calendar startDate; 
  /**
   * The pattern being edited: loadRepeatInfo reads it, and saveRepeatInfo and validateRepeat
   * change it in place. It is dereferenced without a null check once the panel is shown.
   */
  private RecurrencePattern repeatInfo;
  /**
   * Set at the start of the first componentShown. It stops the UI from being built twice, and it
   * keeps validateRepeat and saveRepeatInfo from touching widgets that do not exist yet.
   */
  private boolean initialized = false;

  private ButtonGroup repeatGroup;

  private javax.swing.JPanel headerPanel;
  private javax.swing.JLabel titleLabel;
  private javax.swing.JSeparator headerSeparator;
  private javax.swing.JPanel contentPanel;
  private javax.swing.JPanel buttonStripPanel;
  private javax.swing.JPanel cardPanel;
  private javax.swing.JPanel noRepeatCard;
  private javax.swing.JLabel noRepeatLabel;
  private javax.swing.JPanel dayCard;
  private javax.swing.JLabel dayLabel;
  private javax.swing.JSpinner dayCountSpinner;
  private javax.swing.JLabel dayUnitLabel;
  private javax.swing.JPanel weekCard;
  private javax.swing.JPanel weekRepeatRow;  
  private javax.swing.JPanel weekdayPanel;
  private javax.swing.JCheckBox sundayBox;
  private javax.swing.JCheckBox mondayBox;
  private javax.swing.JCheckBox tuesdayBox;
  private javax.swing.JCheckBox wednesdayBox;
  private javax.swing.JCheckBox thursdayBox;
  private javax.swing.JCheckBox fridayBox;
  private javax.swing.JCheckBox saturdayBox;
  private javax.swing.JLabel onLabel;
  private javax.swing.JLabel weekLabel;
  private javax.swing.JSeparator weekSpacer;
  private javax.swing.JPanel monthCard;
  private javax.swing.JLabel monthRepeatLabel;
  private javax.swing.JSpinner monthSpinner;
  private javax.swing.JLabel monthUnitLabel;
  private javax.swing.JPanel yearCard;
  private javax.swing.JLabel yearRepeatLabel;
  private javax.swing.JSpinner yearSpinner;
  private javax.swing.JLabel yearUnitLabel;
  private javax.swing.JPanel specialCard;
  private javax.swing.JLabel repeatOnTheLabel;
  private javax.swing.JComboBox specialWeekCombo;
  private javax.swing.JComboBox specialDayCombo;
  private javax.swing.JLabel ofEveryLabel;
  private javax.swing.JSpinner specialMonthSpinner;
  private javax.swing.JLabel specialMonthUnitLabel;
  private javax.swing.JPanel endDatePanel;
  private javax.swing.JCheckBox stopRepeatBox;
  private javax.swing.JSpinner weekSpinner;
  private javax.swing.JLabel weekUnitLabel;
  private com.dorritix.richtext.CalendarField2 endDatePicker;
  private javax.swing.JSeparator topSeparator;
  private javax.swing.JPanel bottomSpacer;
  private javax.swing.JLabel noteLabel;
	
  private AbstractButton noRepeatButton;
  private AbstractButton dayButton;
  private AbstractButton dayWeekButton;
  private AbstractButton monthButton;
  private AbstractButton yearButton;
  private AbstractButton specialButton;

  /**
   * Supplies every label text set in buildUi and the field name passed to the end-date validation.
   */
  private ResourceBundle bundle = BundleRegistry.getResource("Resources/LocaleInfo");

  /**
   * Only stores its arguments; every widget field stays null until the panel is first shown.
   */
  public RepeatTaskPanel(boolean editable, 
    RecurrencePattern repeatInfo, boolean showNote)
  {
    this.editable = editable;
    this.repeatInfo = repeatInfo;
    this.showNote = showNote;
    
    addComponentListener(this);    
  }
	
	/**
	 * Keeps the given reference rather than a copy; it is only read during the first show.
	 */
	public void setStartDate(Calendar date)
	{
		startDate = date;
	}

  /**
   * Copies the stored pattern into the controls, then shows the matching card. A stored pattern is
   * loaded when the panel is read-only or the pattern already has a repeat type. Otherwise only
   * the start date's weekday is pre-checked, so the Day/Week card opens with that day ticked.
   */
  private void loadRepeatInfo()
  {
    if(!editable || repeatInfo.repeatType > 0)
    {
      if(repeatInfo.repeatType == 1)
      {
        dayWeekButton.setSelected(true);
        weekSpinner.setValue(Integer.valueOf(repeatInfo.repeatParam1));
        // repeatParam2 is a weekday bitmask, bit 0 for Sunday through bit 6 for Saturday; for
        // example 10 (binary 1010) checks Monday and Wednesday.
        sundayBox.setSelected((repeatInfo.repeatParam2 & (1 << 0)) > 0);
        mondayBox.setSelected((repeatInfo.repeatParam2 & (1 << 1)) > 0);
        tuesdayBox.setSelected((repeatInfo.repeatParam2 & (1 << 2)) > 0);
        wednesdayBox.setSelected((repeatInfo.repeatParam2 & (1 << 3)) > 0);
        thursdayBox.setSelected((repeatInfo.repeatParam2 & (1 << 4)) > 0);
        fridayBox.setSelected((repeatInfo.repeatParam2 & (1 << 5)) > 0);
        saturdayBox.setSelected((repeatInfo.repeatParam2 & (1 << 6)) > 0);
      }
      else if(repeatInfo.repeatType == 3)
      {
        monthButton.setSelected(true);
        monthSpinner.setValue(Integer.valueOf(repeatInfo.repeatParam1));
      }
      else if(repeatInfo.repeatType == 4)
      {
        yearButton.setSelected(true);
        yearSpinner.setValue(Integer.valueOf(repeatInfo.repeatParam1));
      }
      else if(repeatInfo.repeatType == 2)
      {
        specialButton.setSelected(true);
        // For the special type, param3 holds the month interval, while param1 and param2 are
        // indices into the two special combos.
        specialMonthSpinner.setValue(Integer.valueOf(repeatInfo.repeatParam3));
        specialWeekCombo.setSelectedIndex(repeatInfo.repeatParam1);
        specialDayCombo.setSelectedIndex(repeatInfo.repeatParam2);
      }
      else if(repeatInfo.repeatType == 5)
      {
        dayButton.setSelected(true);
        dayCountSpinner.setValue(Integer.valueOf(repeatInfo.repeatParam1));
      }
      // Runs for every loaded pattern, including type 0 on a read-only panel, so the end-date
      // state is shown even when no type branch matched.
      stopRepeatBox.setSelected(repeatInfo.endDateFlag);
      endDatePicker.setDate(repeatInfo.endDate);     
    }
    else if(startDate != null)
    {
      // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); exactly one box ends up checked and the
      // other six are cleared.
      int dow = startDate.get(Calendar.DAY_OF_WEEK);
      sundayBox.setSelected(dow == Calendar.SUNDAY);
      mondayBox.setSelected(dow == Calendar.MONDAY);
      tuesdayBox.setSelected(dow == Calendar.TUESDAY);
      wednesdayBox.setSelected(dow == Calendar.WEDNESDAY);
      thursdayBox.setSelected(dow == Calendar.THURSDAY);
      fridayBox.setSelected(dow == Calendar.FRIDAY);
      saturdayBox.setSelected(dow == Calendar.SATURDAY);      
    }
    
    // Runs on both paths, so the card, the focus and the stop-repeat box always agree with
    // whichever toggle is now selected.
    updateRepeatCard();
  }    

	/**
	 * Returns false only when auto-stop is checked and the end-date picker rejects its input;
	 * source and value are passed through to the picker. When auto-stop is off, an entry that
	 * fails the picker's validate call clears the stored end date instead, and the check still
	 * passes.
	 */
	public boolean validateRepeat(JComponent source, Object value)
	{
		if(!initialized)
			return true;
		
		if(stopRepeatBox.isSelected())
		{
			if(!endDatePicker.validateWithComponent(
				false, true, true, bundle.getString("Repeat_End_Date"), source, value))
			{
				return false;
			}
		}
		else
		{
			if(!endDatePicker.validate(true, true, false, null))
				repeatInfo.endDate = null;
		}
		return true;
	}

  /**
   * Writes control values into repeatInfo, marks each changed field with setFieldDirty and returns
   * how many fields changed, so 0 means nothing changed. Only the parameters of the current type
   * are compared. For example, switching from week to month leaves the old weekday mask in
   * repeatParam2. From a stored type 0 with zero params, choosing every 2 weeks on Monday gives at
   * least 3: RepeatType, RepeatParam1 (2) and RepeatParam2 (2).
   */
  public int saveRepeatInfo()
  {
    if(!initialized)
			return 0;
		
		int dcount = 0;
    //Repeat types: 0 none, 1 week, 2 special, 3 month, 4 year, 5 day
    int repeatType = 0;

		// The toggles are tested in this fixed order and the first selected one wins. If none of
		// them is selected, which is the No Repeat case, the type stays 0.
		if(dayWeekButton.isSelected())
		{
			repeatType = 1;
		}
		else if(monthButton.isSelected())
		{
			repeatType = 3;
		}
		else if(yearButton.isSelected())
		{
			repeatType = 4;
		}
		else if(specialButton.isSelected())
		{
			repeatType = 2;
		}
    else if(dayButton.isSelected())
    {
      repeatType = 5;
    }
		
		if(repeatInfo.repeatType != repeatType)
		{
			repeatInfo.repeatType = (short)repeatType;
			repeatInfo.setFieldDirty("RepeatType", true);
			dcount++;
		}
		
		if(repeatInfo.repeatType == 1)
		{
			// Each spinner has a SpinnerNumberModel built from int values, so getValue yields an
			// Integer. shortValue cannot overflow because no spinner maximum exceeds 36.
			short week = ((Integer)weekSpinner.getValue()).shortValue();
			if(repeatInfo.repeatParam1 != week)
			{
				repeatInfo.repeatParam1 = week;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				dcount++;
			}

			// Rebuilds the weekday bitmask with the same bit layout that loadRepeatInfo reads;
			// Sunday plus Saturday gives 1 + 64 = 65.
			short c = 0;
			if(sundayBox.isSelected())
        c |= (1 << 0);
      if(mondayBox.isSelected())
        c |= (1 << 1);
      if(tuesdayBox.isSelected())
        c |= (1 << 2);
      if(wednesdayBox.isSelected())
        c |= (1 << 3);
      if(thursdayBox.isSelected())
        c |= (1 << 4);
      if(fridayBox.isSelected())
        c |= (1 << 5);
      if(saturdayBox.isSelected())
        c |= (1 << 6);
			
			if(repeatInfo.repeatParam2 != c)
			{
				repeatInfo.repeatParam2 = c;
				repeatInfo.setFieldDirty("RepeatParam2", true);
				dcount++;
			}						
		}
		else if(repeatInfo.repeatType == 2)
		{
			// Combo choices are stored as plain indices; getSelectedIndex returns -1 when a combo
			// has no selection, and that value would be stored.
			short sel = (short)specialWeekCombo.getSelectedIndex();
			if(repeatInfo.repeatParam1 != sel)
			{
				repeatInfo.repeatParam1 =  sel;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				dcount++;
			}

			sel = (short)specialDayCombo.getSelectedIndex();
			if(repeatInfo.repeatParam2 != sel)
			{
				repeatInfo.repeatParam2 =  sel;
				repeatInfo.setFieldDirty("RepeatParam2", true);
				dcount++;
			}			

			short month = ((Integer)specialMonthSpinner.getValue()).shortValue();
			if(repeatInfo.repeatParam3 != month)
			{
				repeatInfo.repeatParam3 = month;
				repeatInfo.setFieldDirty("RepeatParam3", true);
				dcount++;
			}			
		}
		else if(repeatInfo.repeatType == 3)
		{
			short month = ((Integer)monthSpinner.getValue()).shortValue();
			if(repeatInfo.repeatParam1 != month)
			{
				repeatInfo.repeatParam1 =  month;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				dcount++;
			}			
		}
		else if(repeatInfo.repeatType == 4)
		{
			short year = ((Integer)yearSpinner.getValue()).shortValue();
			if(repeatInfo.repeatParam1 != year)
			{
				repeatInfo.repeatParam1 =  year;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				dcount++;
			}			
		}
    else if(repeatInfo.repeatType == 5)
    {
      short dayNum = ((Integer)dayCountSpinner.getValue()).shortValue();
      if(repeatInfo.repeatParam1 != dayNum)
      {
        repeatInfo.repeatParam1 = dayNum;
        repeatInfo.setFieldDirty("RepeatParam1", true);
        dcount++;
      }      
    }
		
		// End-date fields are saved only when a repeat type is chosen; for type 0 the stored flag
		// and date are left as they were.
		if(repeatInfo.repeatType != 0)
		{
			boolean autoStop = stopRepeatBox.isSelected();
			if(repeatInfo.endDateFlag != autoStop)
			{
				repeatInfo.endDateFlag = autoStop;
				repeatInfo.setFieldDirty("EndDateFlag", true);
				dcount++;
			}
			
			Date date = null;
			// The picker's date is stored whether or not auto-stop is checked, so endDate can be
			// non-null while endDateFlag is false.
			java.util.Calendar c = endDatePicker.getCalendar();
			if(c != null)
				date = c.getTime();
			// A null-safe comparison. A change is counted when the picker is empty but a date was
			// stored, or when the picker holds a date that differs from the stored one.
			// Date.equals compares millisecond values.
			if(date == null && repeatInfo.endDate != null
				|| date != null && !date.equals(repeatInfo.endDate))
			{
				repeatInfo.endDate = date;
				repeatInfo.setFieldDirty("EndDate", true);
				dcount++;
			}
		}
			
		return dcount;	  
  }	

  /**
   * Creates every widget and lays out the panel. The header goes at NORTH, and below it a GridBag
   * column holds the button strip (row 0), the card area (row 1), a separator (row 2), the
   * end-date row (row 3) and a filler (row 4) whose weighty pushes the rest upward. Label text
   * comes from the bundle here, while spinner models, combo models and weekday names are set later
   * in componentShown.
   */
  private void buildUi()
  {
    repeatGroup = new javax.swing.ButtonGroup();
    headerPanel = new com.dorritix.richtext.LayoutPanel();
    titleLabel = new com.dorritix.richtext.SizedLabel(6);
    headerSeparator = new com.dorritix.richtext.ThemedSeparator(5);
    contentPanel = new com.dorritix.richtext.LayoutPanel();
    buttonStripPanel = new com.dorritix.richtext.LayoutPanel();
    cardPanel = new com.dorritix.richtext.LayoutPanel();
    noRepeatCard = new com.dorritix.richtext.LayoutPanel();
    noRepeatLabel = new com.dorritix.richtext.SizedLabel();
    dayCard = new com.dorritix.richtext.LayoutPanel();
    dayLabel = new com.dorritix.richtext.SizedLabel();
    dayCountSpinner = new javax.swing.JSpinner();
    dayUnitLabel = new com.dorritix.richtext.SizedLabel();
    weekCard = new com.dorritix.richtext.LayoutPanel();
    weekRepeatRow = new com.dorritix.richtext.LayoutPanel();
    weekLabel = new com.dorritix.richtext.SizedLabel();
    weekSpinner = new javax.swing.JSpinner();
    weekUnitLabel = new com.dorritix.richtext.SizedLabel();
    weekdayPanel = new com.dorritix.richtext.LayoutPanel();
    sundayBox = new com.dorritix.richtext.StyledCheckBox();
    mondayBox = new com.dorritix.richtext.StyledCheckBox();
    tuesdayBox = new com.dorritix.richtext.StyledCheckBox();
    wednesdayBox = new com.dorritix.richtext.StyledCheckBox();
    thursdayBox = new com.dorritix.richtext.StyledCheckBox();
    fridayBox = new com.dorritix.richtext.StyledCheckBox();
    saturdayBox = new com.dorritix.richtext.StyledCheckBox();
    onLabel = new com.dorritix.richtext.SizedLabel();
    weekSpacer = new com.dorritix.richtext.ThemedSeparator();
    monthCard = new com.dorritix.richtext.LayoutPanel();
    monthRepeatLabel = new com.dorritix.richtext.SizedLabel();
    monthSpinner = new javax.swing.JSpinner();
    monthUnitLabel = new com.dorritix.richtext.SizedLabel();
    yearCard = new com.dorritix.richtext.LayoutPanel();
    yearRepeatLabel = new com.dorritix.richtext.SizedLabel();
    yearSpinner = new javax.swing.JSpinner();
    yearUnitLabel = new com.dorritix.richtext.SizedLabel();
    specialCard = new com.dorritix.richtext.LayoutPanel();
    repeatOnTheLabel = new com.dorritix.richtext.SizedLabel();
    specialWeekCombo = new com.dorritix.richtext.FontSizeComboBox();
    specialDayCombo = new com.dorritix.richtext.FontSizeComboBox();
    ofEveryLabel = new com.dorritix.richtext.SizedLabel();
    specialMonthSpinner = new javax.swing.JSpinner();
    specialMonthUnitLabel = new com.dorritix.richtext.SizedLabel();
    endDatePanel = new com.dorritix.richtext.LayoutPanel();
    stopRepeatBox = new com.dorritix.richtext.StyledCheckBox();
    endDatePicker = new com.dorritix.richtext.CalendarField2();
    noteLabel = new com.dorritix.richtext.SizedLabel(2);
    topSeparator = new com.dorritix.richtext.ThemedSeparator(5);
    bottomSpacer = new com.dorritix.richtext.LayoutPanel();

    setLayout(new java.awt.BorderLayout());

    headerPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
    headerPanel.setLayout(new java.awt.BorderLayout(0, 10));

    titleLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    headerPanel.add(titleLabel, java.awt.BorderLayout.NORTH);

    headerPanel.add(headerSeparator, java.awt.BorderLayout.CENTER);

    add(headerPanel, java.awt.BorderLayout.NORTH);

    contentPanel.setLayout(new java.awt.GridBagLayout());

    buttonStripPanel.setLayout(new java.awt.GridLayout());

    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 5);
    contentPanel.add(buttonStripPanel, gridBagConstraints1);

    cardPanel.setLayout(new java.awt.CardLayout());

    noRepeatCard.setLayout(new java.awt.BorderLayout());

    noRepeatLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    noRepeatLabel.setText(bundle.getString("No_repeat_selected"));
    noRepeatCard.add(noRepeatLabel, java.awt.BorderLayout.CENTER);

    // Card names registered here must match the strings updateRepeatCard passes to
    // CardLayout.show, which does nothing for an unknown name.
    cardPanel.add(noRepeatCard, "emptycard");

    dayCard.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 30));

    dayLabel.setLabelFor(dayCountSpinner);
    dayLabel.setText(bundle.getString("Repeat_every"));
    dayCard.add(dayLabel);

    dayCard.add(dayCountSpinner);

    dayUnitLabel.setText(bundle.getString("day(s)"));
    dayCard.add(dayUnitLabel);

    cardPanel.add(dayCard, "cardDay");

    // The week card is a three-row GridBag: the interval row at 0, the On label with a stretching
    // separator at 1, and the seven weekday boxes at 2.
    weekCard.setLayout(new java.awt.GridBagLayout());

    weekLabel.setLabelFor(weekSpinner);
    weekLabel.setText(bundle.getString("Repeat_every"));
    weekRepeatRow.add(weekLabel);

    weekRepeatRow.add(weekSpinner);

    weekUnitLabel.setText(bundle.getString("Week(s)"));
    weekRepeatRow.add(weekUnitLabel);

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints1.insets = new java.awt.Insets(25, 5, 0, 5);
    weekCard.add(weekRepeatRow, gridBagConstraints1);

    // GridLayout(1, 0) gives the seven boxes equal cells across this 385-pixel preferred width,
    // widened by the 30-pixel ipadx set below.
    weekdayPanel.setPreferredSize(new java.awt.Dimension(385, 27));
    weekdayPanel.setLayout(new java.awt.GridLayout(1, 0));

    weekdayPanel.add(sundayBox);

    weekdayPanel.add(mondayBox);

    weekdayPanel.add(tuesdayBox);

    weekdayPanel.add(wednesdayBox);

    weekdayPanel.add(thursdayBox);

    weekdayPanel.add(fridayBox);

    weekdayPanel.add(saturdayBox);

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints1.ipadx = 30;
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 5);
    weekCard.add(weekdayPanel, gridBagConstraints1);

    onLabel.setText(bundle.getString("On"));
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.insets = new java.awt.Insets(10, 5, 0, 0);
    weekCard.add(onLabel, gridBagConstraints1);

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 5);
    weekCard.add(weekSpacer, gridBagConstraints1);

    cardPanel.add(weekCard, "cardWeek");

    monthCard.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 30));

    monthRepeatLabel.setLabelFor(monthSpinner);
    monthRepeatLabel.setText(bundle.getString("Repeat_every"));
    monthCard.add(monthRepeatLabel);

    monthCard.add(monthSpinner);

    monthUnitLabel.setText(bundle.getString("month(s)"));
    monthCard.add(monthUnitLabel);

    cardPanel.add(monthCard, "cardMonth");

    yearCard.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 30));

    yearRepeatLabel.setLabelFor(yearSpinner);
    yearRepeatLabel.setText(bundle.getString("Repeat_every"));
    yearCard.add(yearRepeatLabel);

    yearCard.add(yearSpinner);

    yearUnitLabel.setText(bundle.getString("year(s)"));
    yearCard.add(yearUnitLabel);

    cardPanel.add(yearCard, "cardYear");

    specialCard.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 30));

    repeatOnTheLabel.setLabelFor(specialWeekCombo);
    repeatOnTheLabel.setText(bundle.getString("Repeat_on_the"));
    specialCard.add(repeatOnTheLabel);

    specialCard.add(specialWeekCombo);

    specialCard.add(specialDayCombo);

    ofEveryLabel.setLabelFor(specialMonthSpinner);
    ofEveryLabel.setText(bundle.getString("of_every"));
    specialCard.add(ofEveryLabel);

    specialCard.add(specialMonthSpinner);

    specialMonthUnitLabel.setText(bundle.getString("month(s)"));
    specialCard.add(specialMonthUnitLabel);

    cardPanel.add(specialCard, "cardSpecial");

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new java.awt.Insets(30, 5, 0, 5);
    contentPanel.add(cardPanel, gridBagConstraints1);

    // Replaced with 500 by 50 in componentShown when the note is hidden.
    endDatePanel.setPreferredSize(new java.awt.Dimension(560, 60));

    stopRepeatBox.setText(bundle.getString("Stop_Repeat"));
    // Ties the picker's enabled state to the checkbox. This also fires when updateRepeatCard
    // unchecks the box in code, because setSelected raises an item event whenever the state
    // changes.
    stopRepeatBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        onStopRepeatChanged(evt);
      }
    });

    endDatePanel.add(stopRepeatBox);

    endDatePanel.add(endDatePicker);

    noteLabel.setText(bundle.getString("New_repeat_tasks_will_be_generated_as_required_once_current_task_is_marked_completed"));
    endDatePanel.add(noteLabel);

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints1.insets = new java.awt.Insets(20, 0, 10, 0);
    contentPanel.add(endDatePanel, gridBagConstraints1);

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new java.awt.Insets(30, 10, 0, 10);
    contentPanel.add(topSeparator, gridBagConstraints1);

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 4;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints1.weighty = 1.0;
    contentPanel.add(bottomSpacer, gridBagConstraints1);

    add(contentPanel, java.awt.BorderLayout.CENTER);

  }

  /**
   * Enables the picker only on SELECTED; a DESELECTED event disables it again.
   */
  private void onStopRepeatChanged(ItemEvent event)
  {
    endDatePicker.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
  }

  /**
   * Maps the selected toggle to a card name and a focus target, shows that card, and requests
   * focus on the spinner's text field or, for the special card, its first combo. The cast to
   * JSpinner.DefaultEditor holds because setting a SpinnerNumberModel installs a NumberEditor,
   * which is a DefaultEditor.
   */
  private void updateRepeatCard()
  {    
    String card = "";
    Component focusField = null;
    if(dayWeekButton.isSelected())
    {
      card = "cardWeek";
      focusField = ((JSpinner.DefaultEditor)weekSpinner.getEditor()).getTextField();
    }
    else if(monthButton.isSelected())
    {
      card = "cardMonth";
      focusField = ((JSpinner.DefaultEditor)monthSpinner.getEditor()).getTextField();
    }
    else if(yearButton.isSelected())
    {
      card = "cardYear";
      focusField = ((JSpinner.DefaultEditor)yearSpinner.getEditor()).getTextField();
    }
    else if(specialButton.isSelected())
    {
      card = "cardSpecial";
      focusField = specialWeekCombo;
    }
    else if(dayButton.isSelected())
    {
      card = "cardDay";
      focusField = ((JSpinner.DefaultEditor)dayCountSpinner.getEditor()).getTextField();
    }
    else
    {
      card = "emptycard";
    }
    
    CardLayout cl = (CardLayout)cardPanel.getLayout();
    cl.show(cardPanel, card);
    if(focusField != null){
      focusField.requestFocus();
    }
    
    // With no repeat selected, the auto-stop box is disabled and unchecked; unchecking it fires
    // the item listener, which also disables the end-date picker.
    stopRepeatBox.setEnabled(!card.equals("emptycard"));
    if(card.equals("emptycard")){
      stopRepeatBox.setSelected(false);
    }    
  }

  /**
   * Builds and fills the UI once, on the first show; later shows return at once. The owning frame
   * shows a wait cursor while the work runs, and the cursor is reset at the end.
   */
  public void componentShown(ComponentEvent componentEvent)
  {
    if(initialized)
			return;
		
		initialized = true;
		DialogUtils.getFrameForComponent(this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	  
    
    buildUi();      
    
    createRepeatButtons();
    titleLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Repeat"));
		noteLabel.setVisible(showNote);
		// Without the note, the end-date panel's preferred size shrinks from 560 by 60 to 500 by
		// 50.
		if(!showNote)
			endDatePanel.setPreferredSize(new java.awt.Dimension(500,50));		
    
    com.dorritix.richtext.ComboBoxModel specialWeekModel = new com.dorritix.richtext.ComboBoxModel(BundleRegistry.getResource("RepeatSpecialText"), true);
    specialWeekCombo.setModel(specialWeekModel);
    
    com.dorritix.richtext.ComboBoxModel specialDayModel = new com.dorritix.richtext.ComboBoxModel(BundleRegistry.getStrings(0), true);
    specialDayCombo.setModel(specialDayModel);       
    
    endDatePicker.setTextMode(true);
    // The picker starts disabled; loadRepeatInfo may check the stop box, and the box's listener
    // then enables it.
    endDatePicker.setEnabled(false);
    
    // Interval ranges are days 1 to 31, months 1 to 11, years and weeks 1 to 10 each, and special
    // months 1 to 36; every spinner starts at 1.
    SpinnerNumberModel dayModel = new SpinnerNumberModel(1, 1, 31, 1);
    dayCountSpinner.setModel(dayModel);
    
    SpinnerNumberModel monthModel = new SpinnerNumberModel(1, 1, 11, 1);
    monthSpinner.setModel(monthModel);

    SpinnerNumberModel yearModel = new SpinnerNumberModel(1, 1, 10, 1);
    yearSpinner.setModel(yearModel);
      
    SpinnerNumberModel weekModel = new SpinnerNumberModel(1, 1, 10, 1);
    weekSpinner.setModel(weekModel);
    
    SpinnerNumberModel specialModel = new SpinnerNumberModel(1, 1, 36, 1);
    specialMonthSpinner.setModel(specialModel);

    // Index 0 of this array labels Sunday and index 6 labels Saturday, the same order as the bits
    // of the weekday mask.
    String[] dayNames = BundleRegistry.getStrings(3);
    sundayBox.setText(dayNames[0]);
    mondayBox.setText(dayNames[1]);
    tuesdayBox.setText(dayNames[2]);
    wednesdayBox.setText(dayNames[3]);
    thursdayBox.setText(dayNames[4]);
    fridayBox.setText(dayNames[5]);
    saturdayBox.setText(dayNames[6]); 
    
    // Runs after all widgets and buttons exist, so the whole tree picks up the frame's
    // orientation, including the button strip's GridLayout.
    applyComponentOrientation(
      DialogUtils.getFrameForComponent(this).getComponentOrientation());
    
    validate();
     
    // Must come after the spinner and combo models are installed, because it sets values and
    // selected indices on them.
    loadRepeatInfo();
		DialogUtils.getFrameForComponent(this).setCursor(null);
  }

  /**
   * Creates the six repeat-type toggles through a pluggable strip handler, passing this panel as
   * the listener argument, and selects No Repeat as the default. If the handler has no strip
   * component of its own, the buttons go straight into buttonStripPanel.
   */
  private void createRepeatButtons()
  {
		ButtonStripHandlerInterface h = SwingPluggableExtensions.createButtonStripHandler();
		JComponent strip = h.getStripComponent();
		if(strip == null){
			strip = buttonStripPanel;    	
		}
		else{
			buttonStripPanel.add(strip);
		}
    boolean ltr = getComponentOrientation().isLeftToRight();
    
		// Only the first and last buttons receive flags that depend on orientation, and those
		// flags swap under right-to-left.
		noRepeatButton = h.addToggleButton("Resources/LocaleInfo", "No_Repeat",
			null, ltr, !ltr, this, true, false);	    		
		dayButton = h.addToggleButton("Resources/LocaleInfo", "Day", 
			null, false, false, this, true, false);    		
    dayWeekButton = h.addToggleButton("Resources/LocaleInfo", "Day/Week",
			null, false, false, this, true, false);	    	
    monthButton = h.addToggleButton("Resources/LocaleInfo", "Month",
			null, false, false, this, true, false);	    	
    yearButton = h.addToggleButton("Resources/LocaleInfo", "Year",
			null, false, false, this, true, false);	    	
    specialButton = h.addToggleButton("Resources/LocaleInfo", "Special",
			null, !ltr, ltr, this, true, false);	
			
		// buttonStripPanel uses GridLayout, which mirrors itself once its orientation is
		// right-to-left, so forward order is enough there. A strip supplied by the handler gets
		// the reversed order below.
		if(ltr || strip == buttonStripPanel)
		{
			strip.add(noRepeatButton);
			strip.add(dayButton);
			strip.add(dayWeekButton);    	
			strip.add(monthButton);
			strip.add(yearButton);
			strip.add(specialButton);
		}
		else
		{
			//Add these in reverse order so that they show up with RTL.
			strip.add(specialButton);    		
			strip.add(yearButton);	    	
			strip.add(monthButton);    	
			strip.add(dayWeekButton);	    	
			strip.add(dayButton);   	
			strip.add(noRepeatButton);
		}		
    
    noRepeatButton.setSelected(true);       
  }

  /**
   * Every toggle action simply refreshes the visible card and focus.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    updateRepeatCard();
  }

  /**
   * Only componentShown does any work; this and the next two callbacks are empty.
   */
  public void componentMoved(ComponentEvent componentEvent)
  {
  }

  public void componentResized(ComponentEvent componentEvent)
  {
  }

  public void componentHidden(ComponentEvent componentEvent)
  {
  }  
}

/*
 * Edits a task's repeat rule in a tab whose controls are built lazily the first time it is shown.
 * componentShown builds the widgets and the type buttons, then loadFromRepeatInfo copies the
 * RepeatRule fields into them and picks the matching card. Each type-button click runs
 * showRepeatCard, which swaps the card, moves focus and shows or hides the end-date area. The
 * caller later runs validateEndDate and applyToRepeatInfo, which write the controls back into the
 * rule, mark each changed field dirty and count the changes. The inited flag makes both of these
 * no-ops if the tab was never shown, so the rule is left untouched in that case.
 */
package app.contacts;

import app.contacts.records.RepeatRule;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.LengthSeparator;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SelectOnFocusSpinner;
import com.dorritix.ui.StyledLabel;
import com.dorritix.swingext.ButtonStripHandlerInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import resources.AppResources;

/**
 * The Repeat tab control.
 */
public class RepeatPanel extends OpaquePanel
	implements ActionListener, ComponentListener
{
	/** Localized strings */
	private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");

	/**
	 * Read by loadFromRepeatInfo: for a new task with no repeat type set, the rule's values are
	 * not loaded into the controls.
	 */
	private final boolean newTask;
	/**
	 * Decides whether the disclaimer label under the duration area is visible; applied once, when
	 * the controls are built.
	 */
	private final boolean showDisclaimer;

	/**
	 * The rule that is loaded into the controls and written back to; setRepeatInfo can replace it
	 * at any time, but it is only loaded on the first show.
	 */
	private RepeatRule repeatInfo;
	/**
	 * Only read by loadFromRepeatInfo, so it must be set before the panel is first shown to have
	 * any effect; it may stay null.
	 */
	private Calendar startDate;
	/**
	 * Set on the first componentShown; until then no controls exist, so the public methods return
	 * early rather than touch null fields.
	 */
	private boolean inited = false;

	
	/**
	 * Constructor.
	 */
	public RepeatPanel(boolean newTask, RepeatRule repeatInfo, boolean showDisclaimer)
	{
		super();

		this.newTask = newTask;
		this.repeatInfo = repeatInfo;
		this.showDisclaimer = showDisclaimer;

		// Building is deferred to componentShown, so the constructor only stores its arguments and
		// registers this listener.
		addComponentListener(this);
	}

	/** Sets the backing data object. */
	public void setRepeatInfo(RepeatRule val)
	{
		repeatInfo = val;
	}

	/** Sets the start date of the *modified* task. */
	public void setStartDate(Calendar val)
	{
		startDate = val;
	}

	/**
	 * Runs once, at the end of the first componentShown, after all controls and spinner models
	 * exist; repeatInfo must be non-null, since the test below reads it even for a new task.
	 */
	private void loadFromRepeatInfo()
	{
		// repeat types: 1 = week, 2 = special, 3 = month, 4 = year, 5 = day
		if (!newTask || (repeatInfo.repeatType > 0))
		{
			// Each type restores its own controls; a type with no matching branch leaves the
			// no-repeat button selected. Example: repeatParam2 = 0x22 checks Monday (0x02) and
			// Friday (0x20) and clears the rest.
			if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_WEEKLY)
			{
				weekButton.setSelected(true);
				weekCountSpinner.setValue((int)repeatInfo.repeatParam1);
				// weekday bits: 0x01 = Sunday ... 0x40 = Saturday
				sundayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 1) > 0);
				mondayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 2) > 0);
				tuesdayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 4) > 0);
				wednesdayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 8) > 0);
				thursdayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 0x10) > 0);
				fridayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 0x20) > 0);
				saturdayCheckBox.setSelected(
					    (repeatInfo.repeatParam2 & 0x40) > 0);
			}
			else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_MONTHLY)
			{
				monthButton.setSelected(true);
				monthCountSpinner.setValue((int)repeatInfo.repeatParam1);
			}
			else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_YEARLY)
			{
				yearButton.setSelected(true);
				yearCountSpinner.setValue((int)repeatInfo.repeatParam1);
			}
			else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH)
			{
				// For this type param1 and param2 are combo indexes, while the month interval
				// lives in param3.
				specialButton.setSelected(true);
				specialMonthSpinner.setValue((int)repeatInfo.repeatParam3);
				weekOfMonthCombo.setSelectedIndex(repeatInfo.repeatParam1);
				dayOfWeekCombo.setSelectedIndex(repeatInfo.repeatParam2);
			}
			else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_DAILY)
			{
				dayButton.setSelected(true);
				dayCountSpinner.setValue((int)repeatInfo.repeatParam1);
			}

			// The item listener on the check box was registered before this call, so selecting it
			// here also enables the date picker.
			stopRepeatCheckBox.setSelected(repeatInfo.endDateFlag);
			endDatePicker.setDate(repeatInfo.endDate);
		}
		else if (startDate != null)
		{
			// For a new task with no rule, only the weekday of the start date is pre-checked, so
			// picking the weekly type later starts from that day; the type itself stays at no
			// repeat.
			int day = startDate.get(Calendar.DAY_OF_WEEK);

			sundayCheckBox.setSelected(day == Calendar.SUNDAY);
			mondayCheckBox.setSelected(day == Calendar.MONDAY);
			tuesdayCheckBox.setSelected(day == Calendar.TUESDAY);
			wednesdayCheckBox.setSelected(day == Calendar.WEDNESDAY);
			thursdayCheckBox.setSelected(day == Calendar.THURSDAY);
			fridayCheckBox.setSelected(day == Calendar.FRIDAY);
			saturdayCheckBox.setSelected(day == Calendar.SATURDAY);
		}

		// Shows the card for whichever button the branches above selected, or the empty card.
		showRepeatCard();
	}

	/**
	 * Validates the end date of a task.
	 */
	public boolean validateEndDate(final JComponent focusComp,
		final Object focusData)
	{
		// Before the first show there is nothing to check, so the rule is accepted as it stands.
		if (!inited)
			return true;

		if (!stopRepeatCheckBox.isSelected())
		{
			// With the stop box clear, an unparseable end date is not an error: it is dropped from
			// the rule and validation passes.
			if (!endDatePicker.validate(true, true, false, null))
				repeatInfo.endDate = null;

			return true;
		}
		else
		{
			// With the stop box checked, the date must pass the stricter check; the caller's
			// component and data are passed through, and the localized field name is supplied.
			return endDatePicker.validateWithComponent(false, true,
				true, resources.getString("Repeat_End_Date"),
				focusComp, focusData);
		}
	}

	/**
	 * Applies the current values to a task
	 *
	 * @return		number of changes found
	 */
	public int applyToRepeatInfo()
	{
		// Never shown means no edits were possible, so zero changes are reported and the rule
		// stays as it was.
		if (!inited)
			return 0;

		int changes = 0;

		// find out repeat type (1 = week, 2 = special, 3 = month, 4 = year, 5 = day)
		int repeatType = RepeatRule.REPEAT_TYPE_NEVER;
		// Buttons are tested in a fixed order and the first selected one wins; if none is selected
		// the type stays at no repeat.
		if (weekButton.isSelected())
			repeatType = RepeatRule.REPEAT_TYPE_WEEKLY;
		else if (monthButton.isSelected())
			repeatType = RepeatRule.REPEAT_TYPE_MONTHLY;
		else if (yearButton.isSelected())
			repeatType = RepeatRule.REPEAT_TYPE_YEARLY;
		else if (specialButton.isSelected())
			repeatType = RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH;
		else if (dayButton.isSelected())
			repeatType = RepeatRule.REPEAT_TYPE_DAILY;

		// Every field below follows the same pattern: write and mark dirty only when the value
		// differs, so the count matches the number of dirty fields set here.
		if (repeatInfo.repeatType != repeatType)
		{
			repeatInfo.repeatType = (short)repeatType;
			repeatInfo.setFieldDirty("RepeatType", true);
			changes++;
		}

		// Only the parameters used by the new type are written; params left over from a former
		// type keep their old values.
		if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_WEEKLY)
		{
			// The spinner models are built from int arguments, so getValue returns an Integer; the
			// largest spinner maximum, 36, fits easily in a short.
			short spinnerVal = ((Integer)weekCountSpinner.getValue()).shortValue();
			if (repeatInfo.repeatParam1 != spinnerVal)
			{
				repeatInfo.repeatParam1 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				changes++;
			}

			// Builds the weekday mask with the same bits that loadFromRepeatInfo reads. Example:
			// Monday and Wednesday checked gives 2 | 8 = 10.
			short weekOption = 0;
			if (sundayCheckBox.isSelected())
				weekOption |= 1;
			if (mondayCheckBox.isSelected())
				weekOption |= 2;
			if (tuesdayCheckBox.isSelected())
				weekOption |= 4;
			if (wednesdayCheckBox.isSelected())
				weekOption |= 8;
			if (thursdayCheckBox.isSelected())
				weekOption |= 0x10;
			if (fridayCheckBox.isSelected())
				weekOption |= 0x20;
			if (saturdayCheckBox.isSelected())
				weekOption |= 0x40;

			if (repeatInfo.repeatParam2 != weekOption)
			{
				repeatInfo.repeatParam2 = weekOption;
				repeatInfo.setFieldDirty("RepeatParam2", true);
				changes++;
			}
		}
		else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_WEEKDAY_OF_MONTH)
		{
			// The stored values are the combo selection indexes, the same values
			// loadFromRepeatInfo passes to setSelectedIndex.
			short spinnerVal = (short)weekOfMonthCombo.getSelectedIndex();
			if (repeatInfo.repeatParam1 != spinnerVal)
			{
				repeatInfo.repeatParam1 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				changes++;
			}

			spinnerVal = (short)dayOfWeekCombo.getSelectedIndex();
			if (repeatInfo.repeatParam2 != spinnerVal)
			{
				repeatInfo.repeatParam2 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam2", true);
				changes++;
			}

			spinnerVal = ((Integer)specialMonthSpinner.getValue()).shortValue();
			if (repeatInfo.repeatParam3 != spinnerVal)
			{
				repeatInfo.repeatParam3 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam3", true);
				changes++;
			}
		}
		else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_MONTHLY)
		{
			short spinnerVal = ((Integer)monthCountSpinner.getValue()).shortValue();
			if (repeatInfo.repeatParam1 != spinnerVal)
			{
				repeatInfo.repeatParam1 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				changes++;
			}
		}
		else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_YEARLY)
		{
			short spinnerVal = ((Integer)yearCountSpinner.getValue()).shortValue();
			if (repeatInfo.repeatParam1 != spinnerVal)
			{
				repeatInfo.repeatParam1 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				changes++;
			}
		}
		else if (repeatInfo.repeatType == RepeatRule.REPEAT_TYPE_DAILY)
		{
			short spinnerVal = ((Integer)dayCountSpinner.getValue()).shortValue();
			if (repeatInfo.repeatParam1 != spinnerVal)
			{
				repeatInfo.repeatParam1 = spinnerVal;
				repeatInfo.setFieldDirty("RepeatParam1", true);
				changes++;
			}
		}

		// With no repeat, the stop flag and end date are left unchanged, so a rule switched to no
		// repeat keeps its former end settings.
		if (repeatInfo.repeatType != RepeatRule.REPEAT_TYPE_NEVER)
		{
			boolean endDateFlag = stopRepeatCheckBox.isSelected();
			if (repeatInfo.endDateFlag != endDateFlag)
			{
				repeatInfo.endDateFlag = endDateFlag;
				repeatInfo.setFieldDirty("EndDateFlag", true);
				changes++;
			}

			Date endDate = null;
			// A picker with no calendar yields a null end date, which clears a stored date.
			Calendar cal = endDatePicker.getCalendar();
			if (cal != null)
				endDate = cal.getTime();
			// Null-safe compare: a change is counted when the picker is empty and the rule has a
			// date, or when the picker's date differs from the stored one (including a stored
			// null).
			if (((endDate == null) && (repeatInfo.endDate != null))
				|| ((endDate != null) && !endDate.equals(repeatInfo.endDate)))
			{
				repeatInfo.endDate = endDate;
				repeatInfo.setFieldDirty("EndDate", true);
				changes++;
			}
		}

		return changes;
	}

	/** Builds the information panel */
	private void buildControls()
	{
		// Called only from componentShown, guarded by inited, so every control is created exactly
		// once.
		repeatGroup = new ButtonGroup();

		headerPanel = new OpaquePanel();
		headerLabel = new StyledLabel(LabelStyle.TABHEADER);
		headerSeparator = new LengthSeparator(5);
		contentPanel = new OpaquePanel();
		repeatButtonPanel = new OpaquePanel();
		cardPanel = new OpaquePanel();
		emptyCardPanel = new OpaquePanel();
		dayCardPanel = new OpaquePanel();
		dayRepeatLabel = new StyledLabel();
		dayCountSpinner = new SelectOnFocusSpinner();
		dayUnitLabel = new StyledLabel();
		weekCardPanel = new OpaquePanel();
		weekRepeatPanel = new OpaquePanel();
		weekRepeatLabel = new StyledLabel();
		weekCountSpinner = new SelectOnFocusSpinner();
		weekUnitLabel = new StyledLabel();
		weekdayPanel = new OpaquePanel();
		sundayCheckBox = new LocalizedCheckBox();
		mondayCheckBox = new LocalizedCheckBox();
		tuesdayCheckBox = new LocalizedCheckBox();
		wednesdayCheckBox = new LocalizedCheckBox();
		thursdayCheckBox = new LocalizedCheckBox();
		fridayCheckBox = new LocalizedCheckBox();
		saturdayCheckBox = new LocalizedCheckBox();
		onLabel = new StyledLabel();
		weekSeparator = new LengthSeparator();
		monthCardPanel = new OpaquePanel();
		monthRepeatLabel = new StyledLabel();
		monthCountSpinner = new SelectOnFocusSpinner();
		monthUnitLabel = new StyledLabel();
		yearCardPanel = new OpaquePanel();
		yearRepeatLabel = new StyledLabel();
		yearCountSpinner = new SelectOnFocusSpinner();
		yearUnitLabel = new StyledLabel();
		specialCardPanel = new OpaquePanel();
		specialRepeatOnLabel = new StyledLabel();
		weekOfMonthCombo = new ComboBase();
		dayOfWeekCombo = new ComboBase();
		specialOfEveryLabel = new StyledLabel();
		specialMonthSpinner = new SelectOnFocusSpinner();
		specialUnitLabel = new StyledLabel();
		durationPanel = new OpaquePanel();
		durationLabel = new StyledLabel();
		durationSeparator = new LengthSeparator();
		stopRepeatCheckBox = new LocalizedCheckBox();
		endDatePicker = new BaseTableEditor();
		disclaimerLabel = new StyledLabel(LabelStyle.DISCLAIMER);
		bottomFillerPanel = new OpaquePanel();
		rightFillerPanel = new OpaquePanel();

		// Header at the top and a GridBag content panel in the center; the content panel stacks
		// the button strip (row 0), the cards (row 1), the duration area (row 3) and a bottom
		// filler (row 5).
		setLayout(new BorderLayout());

		headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		headerPanel.setLayout(new BorderLayout(0, 10));

		headerLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		headerPanel.add(headerLabel, BorderLayout.NORTH);
		headerPanel.add(headerSeparator, BorderLayout.CENTER);

		add(headerPanel, BorderLayout.NORTH);

		contentPanel.setLayout(new GridBagLayout());

		// One-row grid; createRepeatButtons fills it, either directly or through a nested panel
		// from the strip handler.
		repeatButtonPanel.setLayout(new GridLayout(1, 0));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 5);
		contentPanel.add(repeatButtonPanel, gridBagConstraints);

		// The card names used here must match the strings in showRepeatCard, or CardLayout.show
		// has no card to switch to.
		cardPanel.setLayout(new CardLayout());

		emptyCardPanel.setLayout(new BorderLayout());
		// Shown when no repeat type is chosen; it holds no controls.
		cardPanel.add(emptyCardPanel, "emptycard");

		dayCardPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

		dayRepeatLabel.setLabelFor(dayCountSpinner);
		dayRepeatLabel.setText(resources.getString("Repeat_every"));
		dayCardPanel.add(dayRepeatLabel);

		dayCardPanel.add(dayCountSpinner);

		dayUnitLabel.setText(resources.getString("day(s)"));
		dayCardPanel.add(dayUnitLabel);

		cardPanel.add(dayCardPanel, "cardDay");

		// Week card rows: 0 holds the interval spinner, 1 holds the "On" label and a separator,
		// and 2 holds the seven weekday boxes.
		weekCardPanel.setLayout(new GridBagLayout());

		weekRepeatPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		weekRepeatLabel.setLabelFor(weekCountSpinner);
		weekRepeatLabel.setText(resources.getString("Repeat_every"));
		weekRepeatPanel.add(weekRepeatLabel);

		weekRepeatPanel.add(weekCountSpinner);

		weekUnitLabel.setText(resources.getString("Week(s)"));
		weekRepeatPanel.add(weekUnitLabel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		weekCardPanel.add(weekRepeatPanel, gridBagConstraints);

		weekdayPanel.setLayout(new GridLayout(1, 0));

		// Boxes are added Sunday first, the same order as their mask bits 0x01 through 0x40.
		weekdayPanel.add(sundayCheckBox);
		weekdayPanel.add(mondayCheckBox);
		weekdayPanel.add(tuesdayCheckBox);
		weekdayPanel.add(wednesdayCheckBox);
		weekdayPanel.add(thursdayCheckBox);
		weekdayPanel.add(fridayCheckBox);
		weekdayPanel.add(saturdayCheckBox);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 30;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 15, 0, 5);
		weekCardPanel.add(weekdayPanel, gridBagConstraints);

		onLabel.setText(resources.getString("On"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 5, 0, 0);
		weekCardPanel.add(onLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 5);
		weekCardPanel.add(weekSeparator, gridBagConstraints);

		cardPanel.add(weekCardPanel, "cardWeek");

		monthCardPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

		monthRepeatLabel.setLabelFor(monthCountSpinner);
		monthRepeatLabel.setText(resources.getString("Repeat_every"));
		monthCardPanel.add(monthRepeatLabel);

		monthCardPanel.add(monthCountSpinner);

		monthUnitLabel.setText(resources.getString("month(s)"));
		monthCardPanel.add(monthUnitLabel);

		cardPanel.add(monthCardPanel, "cardMonth");

		yearCardPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

		yearRepeatLabel.setLabelFor(yearCountSpinner);
		yearRepeatLabel.setText(resources.getString("Repeat_every"));
		yearCardPanel.add(yearRepeatLabel);

		yearCardPanel.add(yearCountSpinner);

		yearUnitLabel.setText(resources.getString("year(s)"));
		yearCardPanel.add(yearUnitLabel);

		cardPanel.add(yearCardPanel, "cardYear");

		specialCardPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

		// Reads as one sentence: label, week-of-month combo, weekday combo, "of every" label,
		// month spinner, unit label.
		specialRepeatOnLabel.setLabelFor(weekOfMonthCombo);
		specialRepeatOnLabel.setText(resources.getString("Repeat_on_the"));
		specialCardPanel.add(specialRepeatOnLabel);

		specialCardPanel.add(weekOfMonthCombo);
		specialCardPanel.add(dayOfWeekCombo);

		specialOfEveryLabel.setLabelFor(specialMonthSpinner);
		specialOfEveryLabel.setText(resources.getString("of_every"));
		specialCardPanel.add(specialOfEveryLabel);

		specialCardPanel.add(specialMonthSpinner);

		specialUnitLabel.setText(resources.getString("month(s)"));
		specialCardPanel.add(specialUnitLabel);

		cardPanel.add(specialCardPanel, "cardSpecial");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(30, 10, 0, 5);
		contentPanel.add(cardPanel, gridBagConstraints);

		// Row 1 holds the label and separator, row 3 the stop box and date picker, and row 5 the
		// disclaimer spanning all three columns.
		durationPanel.setLayout(new GridBagLayout());

		durationLabel.setText(resources.getString("Repeat_Duration"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 5, 0, 0);
		durationPanel.add(durationLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 5);
		durationPanel.add(durationSeparator, gridBagConstraints);

		stopRepeatCheckBox.setText(resources.getString("Stop_Repeat"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 15, 0, 0);
		durationPanel.add(stopRepeatCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		durationPanel.add(endDatePicker, gridBagConstraints);

		disclaimerLabel.setText(resources.getString("New_repeat_tasks_will_be_generated_as_required_once_current_task_is_marked_completed"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		durationPanel.add(disclaimerLabel, gridBagConstraints);

		// The duration panel is a single cell in the content grid; showRepeatCard hides it
		// entirely when no type is selected.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 10, 5);
		contentPanel.add(durationPanel, gridBagConstraints);

		// Takes all spare vertical space so the rows above stay packed at the top.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.weighty = 1.0;
		contentPanel.add(bottomFillerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		// The right filler spans all remaining rows, so weightx
		// pushes the content to the leading edge.
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weightx = 1.0;
		contentPanel.add(rightFillerPanel, gridBagConstraints);

		add(contentPanel, BorderLayout.CENTER);
	}

	/** Updates the display based on the current selected repeat type */
	private void showRepeatCard()
	{
		// show the matching card and setup end date area based on the selected repeat type
		String cardName;
		// Stays null for the empty card, so no focus is requested there.
		Component focusComp = null;

		if (weekButton.isSelected())
		{
			cardName = "cardWeek";
			// Focus goes to the spinner's text field rather than the spinner, so typing edits the
			// number at once; the cast requires a DefaultEditor-based editor.
			focusComp = ((JSpinner.DefaultEditor)weekCountSpinner.getEditor()).getTextField();
		}
		else if (monthButton.isSelected())
		{
			cardName = "cardMonth";
			focusComp = ((JSpinner.DefaultEditor)monthCountSpinner.getEditor()).getTextField();
		}
		else if (yearButton.isSelected())
		{
			cardName = "cardYear";
			focusComp = ((JSpinner.DefaultEditor)yearCountSpinner.getEditor()).getTextField();
		}
		else if (specialButton.isSelected())
		{
			cardName = "cardSpecial";
			focusComp = weekOfMonthCombo;
		}
		else if (dayButton.isSelected())
		{
			cardName = "cardDay";
			focusComp = ((JSpinner.DefaultEditor)dayCountSpinner.getEditor()).getTextField();
		}
		else
			cardName = "emptycard";

		((CardLayout)cardPanel.getLayout()).show(cardPanel, cardName);
		if (focusComp != null)
			focusComp.requestFocus();

		// With no repeat chosen, the stop box is cleared as well as hidden; its item listener then
		// disables the date picker too.
		durationPanel.setVisible(!cardName.equals("emptycard"));
		stopRepeatCheckBox.setEnabled(!cardName.equals("emptycard"));
		if (cardName.equals("emptycard"))
			stopRepeatCheckBox.setSelected(false);
	}

	/** Initialize controls */
	@Override
	public void componentShown(final ComponentEvent evt)
	{
		// Builds once only; later shows of the tab keep the existing controls and values.
		if (inited)
			return;

		inited = true;

		// A wait cursor is shown on the owning frame while the controls are built and loaded, and
		// cleared at the end of this method.
		OptionDialogPane.getFrameForComponent(this).setCursor(
			Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		buildControls();

		// Keeps the date picker enabled only while the stop box is checked; it is registered
		// before loadFromRepeatInfo so restored values fire it too.
		stopRepeatCheckBox.addItemListener((itemEvent) ->
			{
				endDatePicker.setEnabled(itemEvent.getStateChange() ==
					ItemEvent.SELECTED);
			});

		// Must run after buildControls, because the buttons go into repeatButtonPanel, and before
		// loadFromRepeatInfo, which selects them.
		createRepeatButtons();

		headerLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Repeat"));
		disclaimerLabel.setVisible(showDisclaimer);

		// The combo indexes are what applyToRepeatInfo stores, so the order of these lists defines
		// the meaning of the special rule's param1 and param2.
		ObjectListModel model = new ObjectListModel(AppResources.Messages.getStringArray("RepeatSpecialText"), true);
		weekOfMonthCombo.setModel(model);

		model = new ObjectListModel(AppResources.Messages.getDayNames(0), true);
		dayOfWeekCombo.setModel(model);

		// Starts disabled; only checking the stop box enables it, through the item listener.
		endDatePicker.setTextMode(true);
		endDatePicker.setEnabled(false);

		// set spinner(s)
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1, 1, 31, 1);
		dayCountSpinner.setModel(spinnerModel);

		spinnerModel = new SpinnerNumberModel(1, 1, 11, 1);
		monthCountSpinner.setModel(spinnerModel);

		spinnerModel = new SpinnerNumberModel(1, 1, 10, 1);
		yearCountSpinner.setModel(spinnerModel);

		spinnerModel = new SpinnerNumberModel(1, 1, 10, 1);
		weekCountSpinner.setModel(spinnerModel);

		spinnerModel = new SpinnerNumberModel(1, 1, 36, 1);
		specialMonthSpinner.setModel(spinnerModel);

		// set check boxes
		String[] dayNames = AppResources.Messages.getDayNames(3);
		// Assigned in Sunday-first order from index 0 to 6, so the array must hold at least seven
		// entries.
		sundayCheckBox.setText(dayNames[0]);
		mondayCheckBox.setText(dayNames[1]);
		tuesdayCheckBox.setText(dayNames[2]);
		wednesdayCheckBox.setText(dayNames[3]);
		thursdayCheckBox.setText(dayNames[4]);
		fridayCheckBox.setText(dayNames[5]);
		saturdayCheckBox.setText(dayNames[6]);

		// Mirrors the freshly built tree to the frame's orientation before it is laid out and
		// loaded.
		applyComponentOrientation(OptionDialogPane.getFrameForComponent(this).getComponentOrientation());

		validate();

		loadFromRepeatInfo();

		OptionDialogPane.getFrameForComponent(this).setCursor(null);
	}

	/** Creates the repeat type buttons */
	private void createRepeatButtons()
	{
		// get button strip handler
		ButtonStripHandlerInterface bsh = SwingPluggableExtensions.createButtonStripHandler();

		// When the handler supplies no panel of its own, the buttons go straight into
		// repeatButtonPanel.
		JComponent panel = bsh.getButtonPanel();
		if (panel == null)
			panel = repeatButtonPanel;
		else
			repeatButtonPanel.add(panel);

        // Read from this panel before applyComponentOrientation runs in componentShown; it chooses
        // the button order and the end flags below.
        boolean leftToRight = getComponentOrientation().isLeftToRight();

		// The first and last buttons get the two boolean flags swapped by orientation; the middle
		// four get false for both. Every button reports clicks to this panel's actionPerformed.
		noRepeatButton = bsh.createButton("Resources/LocaleInfo", "No_Repeat",
			null, leftToRight, !leftToRight, this, true, false);
		dayButton = bsh.createButton("Resources/LocaleInfo", "Day",
			null, false, false, this, true, false);
		weekButton = bsh.createButton("Resources/LocaleInfo", "Day/Week",
			null, false, false, this, true, false);
		monthButton = bsh.createButton("Resources/LocaleInfo", "Month",
			null, false, false, this, true, false);
		yearButton = bsh.createButton("Resources/LocaleInfo", "Year",
			null, false, false, this, true, false);
		specialButton = bsh.createButton("Resources/LocaleInfo", "Special",
			null, !leftToRight, leftToRight, this, true, false);

		// add buttons to panel
		if (leftToRight || (panel == repeatButtonPanel))
		{
			panel.add(noRepeatButton);
			panel.add(dayButton);
			panel.add(weekButton);
			panel.add(monthButton);
			panel.add(yearButton);
			panel.add(specialButton);
		}
		else
		{
			panel.add(specialButton);
			panel.add(yearButton);
			panel.add(monthButton);
			panel.add(weekButton);
			panel.add(dayButton);
			panel.add(noRepeatButton);
		}

		// The starting selection; loadFromRepeatInfo may replace it with the stored type.
		noRepeatButton.setSelected(true);
	}

	/**
	 * Every repeat button uses this panel as listener, so any click re-runs the card and focus
	 * logic.
	 */
	@Override
	public void actionPerformed(final ActionEvent evt)
	{
		showRepeatCard();
	}

	/**
	 * Only componentShown does work; these are empty to satisfy ComponentListener.
	 */
	@Override
	public void componentMoved(final ComponentEvent evt) {}
	@Override
	public void componentResized(final ComponentEvent evt) {}
	@Override
	public void componentHidden(final ComponentEvent evt) {}

	/**
	 * The six repeat-type buttons, created by createRepeatButtons; their selection state is the
	 * only record of the chosen type until applyToRepeatInfo runs.
	 */
	private AbstractButton noRepeatButton;
	private AbstractButton dayButton;
	private AbstractButton weekButton;
	private AbstractButton monthButton;
	private AbstractButton yearButton;
	private AbstractButton specialButton;
	private ButtonGroup repeatGroup;
	/**
	 * Holds the end date; applyToRepeatInfo reads it through getCalendar whether or not the stop
	 * box is checked.
	 */
	private BaseTableEditor endDatePicker;
	/**
	 * Weekday boxes that map to mask bits 0x01 (Sunday) through 0x40 (Saturday) in the weekly
	 * rule's param2.
	 */
	private JCheckBox sundayCheckBox;
	private JCheckBox mondayCheckBox;
	private JCheckBox tuesdayCheckBox;
	private JCheckBox wednesdayCheckBox;
	private JCheckBox thursdayCheckBox;
	private JCheckBox fridayCheckBox;
	private JCheckBox saturdayCheckBox;
	private JSpinner dayCountSpinner;
	/**
	 * Maps to the rule's endDateFlag and also drives the picker's enabled state through its item
	 * listener.
	 */
	private JCheckBox stopRepeatCheckBox;
	private JPanel durationPanel;
	private JLabel weekRepeatLabel;
	private JLabel onLabel;
	private JLabel dayRepeatLabel;
	private JLabel dayUnitLabel;
	private JLabel durationLabel;
	private JLabel specialUnitLabel;
	private JLabel specialRepeatOnLabel;
	private JLabel specialOfEveryLabel;
	private JLabel yearRepeatLabel;
	private JLabel monthRepeatLabel;
	private JLabel monthUnitLabel;
	private JLabel yearUnitLabel;
	private JLabel weekUnitLabel;
	private JSpinner monthCountSpinner;
	private JPanel emptyCardPanel;
	private JPanel dayCardPanel;
	private JPanel contentPanel;
	private JPanel cardPanel;
	private JPanel weekCardPanel;
	private JPanel monthCardPanel;
	private JPanel weekdayPanel;
	private JPanel weekRepeatPanel;
	private JPanel yearCardPanel;
	private JPanel specialCardPanel;
	private JPanel repeatButtonPanel;
	private JSeparator weekSeparator;
	private JSeparator durationSeparator;
	private JSeparator headerSeparator;
	/**
	 * Their selection indexes become the special rule's param1 and param2.
	 */
	private JComboBox weekOfMonthCombo;
	private JComboBox dayOfWeekCombo;
	/**
	 * Month interval of the special rule, stored in param3, range 1 to 36.
	 */
	private JSpinner specialMonthSpinner;
	private JPanel rightFillerPanel;
	private JLabel disclaimerLabel;
	private JLabel headerLabel;
	private JPanel headerPanel;
	private JPanel bottomFillerPanel;
	private JSpinner weekCountSpinner;
	private JSpinner yearCountSpinner;
}

/*
 * Builds and runs a Swing panel for editing one appointment's alert: an enable toggle, an alert
 * date and time field, and mobile, e-mail and instant-message delivery options. The widgets are
 * created lazily, on the first componentShown or from saveAlertChanges for an own alert with a
 * positive type code, guarded by the built flag; loadFromAlert then copies the shared
 * AppointmentData into them. Callers supply the occurrence date, time zone index and alert
 * defaults. validateAlert checks addresses and date, and saveAlertChanges writes edited values
 * back into the AppointmentData, marking changed fields dirty and counting them. Until the panel
 * is built, the public methods other than saveAlertChanges only store values or return early.
 */
package app.prefs;

import org.apache.commons.validator.routines.EmailValidator;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.CalendarField2;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.ThemedSeparator;
import com.dorritix.richtext.color.ColorName;
import com.dorritix.richtext.color.ToggleCheckBox;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.TimeZoneUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AlertPanel extends LayoutPanel implements ActionListener, ComponentListener, ItemListener
{
	private AppointmentData alertData;

	/**
	 * Occurrence date set by setAlertDate; the alert time is derived from it, either as a fixed
	 * clock time on that day or as offsetMinutes before it.
	 */
	private Calendar alertDate;
	/**
	 * True means the alert fires at fixedHour:fixedMinute on the occurrence's day; false means it
	 * fires offsetMinutes before the occurrence.
	 */
	private boolean fixedTime = false;
	/**
	 * Set once by initializeOnShow; until then every widget field is null.
	 */
	private boolean built = false;
	/**
	 * Index into TimeZoneUtils.timeZoneIds; 0 leaves the date field's own zone in place when
	 * saving.
	 */
	private int timeZoneIndex = 0;

	/**
	 * Copied into alertData by loadFromAlert only when ownAlert is true; a positive value also
	 * lets saveAlertChanges build a panel that was never shown.
	 */
	private int alertTypeCode;
	private int fixedHour = 8;
	private int fixedMinute = 0;
	private int offsetMinutes;
	private String emailAddress;
	private String mobileAddress;
	/**
	 * Bit mask read by loadFromAlert: 1 selects e-mail, 2 mobile, 4 instant message, so 5 turns on
	 * e-mail and instant message.
	 */
	private int alertFlags;
	boolean ownAlert;
	/**
	 * When false the header with the toggle is hidden and loadFromAlert always switches the alert
	 * on.
	 */
	private boolean alertOptional;
	
	private AbstractButton enableToggle;
	private ButtonGroup buttonGroup;
	private JPanel timingPanel;
	private CalendarField2 dateField;
	private JCheckBox emailCheckBox;
	private JTextField emailField;
	private JLabel timeLabel;
	private JLabel emptyLabel;
	private JLabel originLabel;
	private JLabel occurLabel;
	private JLabel mobileHintLabel;
	private JCheckBox mobileCheckBox;
	private JTextField mobileField;
	private JPanel spacerPanel;
	private JPanel formPanel;
	private JPanel cardPanel;
	private JPanel emptyPanel;
	private JPanel southPanel;
	private JSeparator separator;
	private JLabel durationLabel;
	private JPanel toggleBar;
	private JLabel titleLabel;
	private JPanel headerPanel;
	private JCheckBox messageCheckBox;
	private SectionHeader sendUsingLabel;
	
	public AlertPanel(boolean ownAlert, AppointmentData alertData, boolean alertOptional)
	{
		this.ownAlert = ownAlert;
		this.alertData = alertData;
		this.alertOptional = alertOptional;
		
		addComponentListener(this);
	}
	
	public void setTimeZoneIndex(int timeZoneIndex)
	{
		this.timeZoneIndex = timeZoneIndex;
	}
	
	public void setAlertSettings(int alertTypeCode, int fixedHour, int fixedMinute, int offsetMinutes,
								int alertFlags, String emailAddress, String mobileAddress)
	{
		this.alertTypeCode = alertTypeCode;
		this.fixedHour = fixedHour;
		this.fixedMinute = fixedMinute;
		this.offsetMinutes = offsetMinutes;
		this.alertFlags = alertFlags;
		this.emailAddress = emailAddress;
		this.mobileAddress = mobileAddress;
	}
	
	/**
	 * Puts the alert time derived from alertData into the date field: with fixedTime the
	 * occurrence's day at fixedHour:fixedMinute, otherwise the occurrence minus offsetMinutes, so
	 * 10:00 with a 15 minute offset gives 09:45. A null alertDate clears the field.
	 */
	public void pushDateToField()
	{
		if (!built)
			return;
			
		if (alertDate == null)
		{
			dateField.setDate((Date)null);
			return;
		}
		
		// Cloned so deriving the alert time never alters the stored occurrence.
		Calendar datePart = (Calendar)alertDate.clone();
		if (fixedTime)
		{
			datePart.set(Calendar.HOUR_OF_DAY, fixedHour);
			datePart.set(Calendar.MINUTE, fixedMinute);
			datePart.set(Calendar.SECOND, 0);
		}
		else
		{
			datePart.add(Calendar.MINUTE, -offsetMinutes);
		}
		
		dateField.setCalendar(datePart);
	}
	
	/**
	 * Replaces the occurrence date and, once built, moves the alert with it: an empty field is
	 * filled from the new date, while an existing alert keeps its lead time. If there was no
	 * previous date, a filled field is left alone.
	 */
	public void setAlertDate(Calendar date, boolean fixedTime)
	{
		this.fixedTime = fixedTime;
		
		// Holds the previous occurrence, captured before the field is overwritten, to measure how
		// far before it the alert sat.
		Calendar newAlertDate = alertDate;
		alertDate = date;
		
		if (!built)
			return;
			
		Calendar fieldCal = dateField.getCalendar();
		if (fieldCal == null)
		{
			if (alertDate != null)
				pushDateToField();
		}
		else if (newAlertDate != null)
		{
			if (fieldCal != null)
			{
				if (alertDate != null)
				{
					if (!newAlertDate.equals(alertDate))
					{
						// Keeps the same lead time: old occurrence 10:00 with alert 09:30 gives 30
						// minutes, so a new occurrence at 14:00 moves the alert to 13:30.
						long difference = newAlertDate.getTimeInMillis()-fieldCal.getTimeInMillis();
						fieldCal.setTimeInMillis(alertDate.getTimeInMillis()-difference);
						dateField.setCalendar(fieldCal);
					}
				}
			}
		}
	}

	/**
	 * Refreshes the text telling how far the alert lies from the occurrence as a clock difference
	 * in hours and minutes, and decides whether that timing row is visible.
	 */
	final void updateDurationLabel()
	{
		// Reduces to optional, enabled and not fixed time, the same rule updateEnabledStates
		// applies.
		timingPanel.setVisible((!alertOptional || isAlertEnabled()) && !fixedTime && alertOptional);

		Calendar alertDatePart = dateField.getCalendar();
		if (alertDate != null && alertDatePart != null && !fixedTime)
		{
			// A gap of one or more days hides the row, since the label carries only hours and
			// minutes.
			if (TimeSpan.daysBetweenCalendars(alertDate, alertDatePart) > 0)
			{
				timingPanel.setVisible(false);
			}
			
			GregorianCalendar cal = new GregorianCalendar();
			long alertMS = alertDatePart.getTimeInMillis();
			long occurenceMS = alertDate.getTimeInMillis();

			// Subtracts the earlier time's hour and minute from the later one: occurrence 10:00
			// with alert 08:45 gives 10:00 minus 8 h 45 min, shown as 1 hours 15 minutes.
			if (alertMS < occurenceMS)
			{
				cal.setTime(alertDate.getTime());
				cal.add(Calendar.HOUR_OF_DAY, -alertDatePart.get(Calendar.HOUR_OF_DAY));
				cal.add(Calendar.MINUTE, -alertDatePart.get(Calendar.MINUTE));
			}
			else
			{
				cal.setTime(alertDatePart.getTime());
				cal.add(Calendar.HOUR_OF_DAY, -alertDate.get(Calendar.HOUR_OF_DAY));
				cal.add(Calendar.MINUTE, -alertDate.get(Calendar.MINUTE));
			}
			durationLabel.setText(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)) + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "hours") +
								' ' + Integer.toString(cal.get(Calendar.MINUTE)) + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "minutes"));
		}
		else
		{
			durationLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "0_hours_0_minutes"));
		}
	}
	
	/**
	 * Returns false, after telling the user, when an enabled alert has a malformed address in a
	 * selected channel, an invalid date, or for an own alert a time under five minutes ahead that
	 * the user declines to keep. A disabled alert always passes, but an invalid date then clears
	 * alertData.alertDate.
	 */
	public boolean validateAlert(JComponent cardPanel, Object emptyCard)
	{
		if (!built)
			return true;
		
		if (!isAlertEnabled())
		{
			if (!dateField.validate(true, true, false, null))
			{
				alertData.alertDate = null;
			}
			return true;
		}
		
		if (mobileCheckBox.isSelected())
		{
			// Commas and semicolons both separate addresses; blank entries, such as after a
			// trailing separator, are skipped, and the first address the Apache Commons
			// EmailValidator rejects is named in the error.
			String mobilePart = StringUtils.replaceAll(mobileField.getText(), ",", ";");
			String[] mobileEmails = StringUtils.split(mobilePart, ';');
			for (int i = 0; i<mobileEmails.length; i++)
			{
				mobileEmails[i] = mobileEmails[i].trim();
				if (mobileEmails[i].length() > 0)
				{
					if (!EmailValidator.getInstance().isValid(mobileEmails[i]))
					{
						DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "Invalid_Alert_Mobile_E-mail_Address") + " " + mobileEmails[i],
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
						return false;
					}
				}
				
			}
		}
		
		// Same splitting and checking as the mobile list, with its own error text.
		if (emailCheckBox.isSelected())
		{
			String emailPart = StringUtils.replaceAll(emailField.getText(), ",", ";");
			String[] emails = StringUtils.split(emailPart, ';');
			for (int i = 0; i<emails.length; i++)
			{
				emails[i] = emails[i].trim();
				if (emails[i].length() > 0)
				{
					if (!EmailValidator.getInstance().isValid(emails[i]))
					{
						DialogUtils.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "Invalid_Alert_E-mail_Address") + " " + emails[i],
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
						return false;
					}
				}
			}
		}
		
		// cardPanel and emptyCard are handed through to the date field's own check.
		if (!dateField.validateWithComponent(true, true, true, LocaleUtils.getString("Resources/LocaleInfo", "Alert_Date"), cardPanel, emptyCard))
			return false;
			
		if (ownAlert)
		{
			Calendar cal = dateField.getCalendar();
			if (cal != null)
			{
				// The threshold is now plus five minutes; any alert earlier than that needs a Yes
				// to be kept.
				Calendar minuteFromNow = Calendar.getInstance();
				minuteFromNow.add(Calendar.MINUTE, 5);
				if (minuteFromNow.after(cal))
				{
					if (DialogUtils.showConfirm(this, LocaleUtils.getString("Resources/LocaleInfo", "AlertDateAlreadyPassedWarning"),
						LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					{
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Seeds the widgets from alertData. For an own alert, or one of type 0, the alert date is
	 * first derived from the occurrence as in pushDateToField; for an own alert the type,
	 * addresses and flags are also overwritten from the stored settings.
	 */
	private void loadFromAlert()
	{
		if (ownAlert || alertData.alertType == 0)
		{
			if (alertDate != null)
			{
				Calendar alertDate = (Calendar)this.alertDate.clone();
				if (fixedTime)
				{
					alertDate.set(Calendar.HOUR_OF_DAY, fixedHour);
					alertDate.set(Calendar.MINUTE, fixedMinute);
					alertDate.set(Calendar.SECOND, 0);
				}
				else
				{
					alertDate.add(Calendar.MINUTE, -offsetMinutes);
				}
				
				alertData.alertDate = alertDate.getTime();
			}
		}
		
		if (ownAlert)
		{
			alertData.alertType = alertTypeCode;
			alertData.emailAddress = emailAddress;
			alertData.mobileAddress = mobileAddress;
			alertData.emailFlag = (alertFlags&1) > 0;
			alertData.mobileFlag = (alertFlags&2) > 0;
			alertData.uvcMessageFlag = (alertFlags&4) > 0;
		}
		
		// Type 1 means an active alert; a mandatory alert is always switched on.
		if (!alertOptional || alertData.alertType == 1)
			setAlertEnabled(true);
			
		dateField.setDate(alertData.alertDate);
		emailCheckBox.setSelected(alertData.emailFlag);
		mobileCheckBox.setSelected(alertData.mobileFlag);
		messageCheckBox.setSelected(alertData.uvcMessageFlag);
		emailField.setText(alertData.emailAddress);
		mobileField.setText(alertData.mobileAddress);

		// Runs last so field enablement matches the toggle and checkboxes just set.
		updateEnabledStates();
	}
	
	/**
	 * Copies the widgets into alertData, marking each changed field dirty and returning how many
	 * changes count; 0 also results when the panel was never built. The type becomes 1 only when
	 * the alert is enabled and has a date, else 0.
	 */
	public int saveAlertChanges()
	{
		int changes = 0;
		
		if (!built)
		{
			if (ownAlert && alertTypeCode > 0)
				initializeOnShow();
		}
		
		if (!built)
			return 0;
		
		int alertType = 0;
		if (isAlertEnabled())
		{
			if (dateField.getCalendar() != null)
				alertType = 1;
		}

		if (alertData.alertType != alertType)
		{
			alertData.alertType = alertType;
			alertData.setFieldDirty("AlertType", true);
			// Switching an own alert off is marked dirty but not counted.
			if (!ownAlert || alertType != 0)
				changes++;
		}
		
		// Date, channels and addresses are compared only for an active alert; with type 0 they
		// keep their stored values.
		if (alertData.alertType == 1)
		{
		    Date calDate = null;
		    Calendar date = dateField.getCalendar();
		    if (date != null)
		    {
			    // A positive index applies that zone to the field's calendar before its time is
			    // taken.
			    if (timeZoneIndex > 0)
			        date.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.timeZoneIds[timeZoneIndex]));
			    calDate = date.getTime();
		    }
			// Checks both directions so a cleared date also counts as a change.
			if ((calDate == null && alertData.alertDate != null) || (calDate != null && !calDate.equals(alertData.alertDate)))
			{
				alertData.alertDate = calDate;
				alertData.setFieldDirty("AlertDate", true);
				changes++;
			}
			
			boolean mobile = mobileCheckBox.isSelected();
			if (alertData.mobileFlag != mobile)
			{
				alertData.mobileFlag = mobile;
				alertData.setFieldDirty("MobileFlag", true);
				changes++;
			}
			String mobileAddress = mobileField.getText();
			if (!mobileAddress.equals(alertData.mobileAddress))
			{
				alertData.mobileAddress = mobileAddress;
				alertData.setFieldDirty("MobileAddress", true);
				changes++;
			}
			
			boolean email = emailCheckBox.isSelected();
			if (alertData.emailFlag != email)
			{
				alertData.emailFlag = email;
				alertData.setFieldDirty("EmailFlag", true);
				changes++;
			}
			String emailAddr = emailField.getText();
			if (!emailAddr.equals(alertData.emailAddress))
			{
				alertData.emailAddress = emailAddr;
				alertData.setFieldDirty("EmailAddress", true);
				changes++;
			}
			
			boolean uvcMessage = messageCheckBox.isSelected();
			if (alertData.uvcMessageFlag != uvcMessage)
			{
				alertData.uvcMessageFlag = uvcMessage;
				alertData.setFieldDirty("UVCMessageFlag", true);
				changes++;
			}
		}
		
		// For an active alert, a selected channel whose trimmed address is blank is switched off
		// and marked dirty, without adding to the count.
		if (alertData.alertType != 0)
		{
			alertData.emailAddress = alertData.emailAddress.trim();
			alertData.mobileAddress = alertData.mobileAddress.trim();
			
			if (alertData.emailFlag)
			{
				if (alertData.emailAddress.length() == 0)
				{
					alertData.setFieldDirty("EmailFlag", true);
					alertData.emailFlag = false;
				}
			}
			if (alertData.mobileFlag)
			{
				if (alertData.mobileAddress.length() == 0)
				{
					alertData.setFieldDirty("MobileFlag", true);
					alertData.mobileFlag = false;
				}
			}

		}
		
		return changes;
	}
	
	/**
	 * Builds the widget tree: a header with title, separator and toggle bar on top, a card panel
	 * in the centre holding the form as card1 and the empty message as emptycard, and a south
	 * panel. The form grid puts labels and checkboxes in column 0 and inputs in column 2, with
	 * rows 0 date, 1 timing text, 2 section header, 3 mobile, 4 mobile hint, 5 e-mail, 6 instant
	 * message and 7 a spacer taking the spare space.
	 */
	private void createComponents()
	{
		buttonGroup = new ButtonGroup();
		headerPanel = new LayoutPanel();
		titleLabel = new SizedLabel(6);
		separator = new ThemedSeparator(5);
		toggleBar = new LayoutPanel(false);
		cardPanel = new LayoutPanel();
		formPanel = new LayoutPanel();
		timeLabel = new SizedLabel();
		mobileCheckBox = new StyledCheckBox();
		mobileField = new LimitedTextField();
		emailCheckBox = new StyledCheckBox();
		emailField = new LimitedTextField();
		messageCheckBox = new StyledCheckBox();
		dateField = new CalendarField2();
		timingPanel = new LayoutPanel();
		occurLabel = new SizedLabel(Font.ITALIC);
		durationLabel = new SizedLabel(8);
		originLabel = new SizedLabel(Font.ITALIC);
		mobileHintLabel = new SizedLabel(Font.ITALIC);
		spacerPanel = new LayoutPanel();
		sendUsingLabel = new SectionHeader();
		emptyPanel = new LayoutPanel();
		emptyLabel = new SizedLabel();
		southPanel = new LayoutPanel();

		setLayout(new BorderLayout());

		headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		headerPanel.setLayout(new BorderLayout(0, 10));

		titleLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		headerPanel.add(titleLabel, BorderLayout.NORTH);
		headerPanel.add(separator, BorderLayout.CENTER);

		toggleBar.setLayout(new BoxLayout(toggleBar, BoxLayout.LINE_AXIS));

		headerPanel.add(toggleBar, BorderLayout.SOUTH);

		add(headerPanel, BorderLayout.NORTH);

		cardPanel.setLayout(new CardLayout());

		formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		formPanel.setLayout(new GridBagLayout());

		timeLabel.setLabelFor(dateField);

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		// In these constraints anchor 21 is GridBagConstraints.LINE_START, fill 2 is HORIZONTAL
		// and gridwidth 0 is REMAINDER.
		gridBagConstraints1.anchor = 21;
		gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
		formPanel.add(timeLabel, gridBagConstraints1);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 3;
		gridBagConstraints2.anchor = 21;
		gridBagConstraints2.insets = new Insets(10, 5, 0, 0);
		formPanel.add(mobileCheckBox, gridBagConstraints2);

		mobileField.setColumns(20);
		// Both address fields cap input at 255 characters and start disabled until
		// updateEnabledStates sees their checkbox ticked.
		mobileField.setDocument(new MaxLengthDocument(255, false));
		mobileField.setEnabled(false);

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 3;
		gridBagConstraints4.gridwidth = 0;
		gridBagConstraints4.fill = 2;
		gridBagConstraints4.insets = new Insets(10, 10, 0, 5);
		formPanel.add(mobileField, gridBagConstraints4);

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 5;
		gridBagConstraints5.anchor = 21;
		gridBagConstraints5.insets = new Insets(5, 5, 5, 0);
		formPanel.add(emailCheckBox, gridBagConstraints5);

		emailField.setColumns(20);
		emailField.setDocument(new MaxLengthDocument(255, false));
		emailField.setEnabled(false);

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 2;
		gridBagConstraints7.gridy = 5;
		gridBagConstraints7.gridwidth = 0;
		gridBagConstraints7.fill = 2;
		gridBagConstraints7.insets = new Insets(5, 10, 5, 5);
		formPanel.add(emailField, gridBagConstraints7);

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 6;
		gridBagConstraints8.gridwidth = 0;
		gridBagConstraints8.anchor = 21;
		gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
		formPanel.add(messageCheckBox, gridBagConstraints8);

		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 2;
		gridBagConstraints9.gridy = 0;
		gridBagConstraints9.ipadx = 20;
		gridBagConstraints9.anchor = 21;
		gridBagConstraints9.insets = new Insets(5, 10, 0, 5);
		formPanel.add(dateField, gridBagConstraints9);

		// Alignment 1 is FlowLayout.CENTER, with 5 pixel gaps between the three timing labels.
		timingPanel.setLayout(new FlowLayout(1, 5, 0));

		timingPanel.add(occurLabel);
		timingPanel.add(durationLabel);

		originLabel.setText(" "); // NOI18N

		timingPanel.add(originLabel);

		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 2;
		gridBagConstraints10.gridy = 1;
		gridBagConstraints10.gridwidth = 0;
		gridBagConstraints10.anchor = 21;
		gridBagConstraints10.insets = new Insets(5, 10, 0, 5);
		formPanel.add(timingPanel, gridBagConstraints10);

		mobileHintLabel.setText(" "); // NOI18N

		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 2;
		gridBagConstraints13.gridy = 4;
		gridBagConstraints13.gridwidth = 0;
		gridBagConstraints13.fill = 2;
		gridBagConstraints13.insets = new Insets(5, 15, 0, 5);
		formPanel.add(mobileHintLabel, gridBagConstraints13);

		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 7;
		gridBagConstraints14.gridwidth = 0;
		gridBagConstraints14.weightx = 1.0D;
		gridBagConstraints14.weighty = 1.0D;
		formPanel.add(spacerPanel, gridBagConstraints14);

		sendUsingLabel.setTitle(""); // NOI18N

		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 2;
		gridBagConstraints15.gridwidth = 0;
		gridBagConstraints15.fill = 2;
		gridBagConstraints15.insets = new Insets(10, 0, 0, 5);
		formPanel.add(sendUsingLabel, gridBagConstraints15);

		cardPanel.add(formPanel, "card1");

		emptyPanel.setLayout(new BorderLayout());

		emptyLabel.setHorizontalAlignment(0);

		emptyPanel.add(emptyLabel, BorderLayout.CENTER);

		cardPanel.add(emptyPanel, "emptycard");

		add(cardPanel, BorderLayout.CENTER);
		
		add(southPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Enables the inputs when the alert is mandatory or toggled on, each address field also
	 * needing its checkbox. It has to run after the toggle or a checkbox changes, which
	 * actionPerformed and loadFromAlert do.
	 */
	private void updateEnabledStates()
	{
		boolean e = !alertOptional || isAlertEnabled();
		
		dateField.setEnabled(e);
		emailCheckBox.setEnabled(e);
		mobileCheckBox.setEnabled(e);
		messageCheckBox.setEnabled(e);
		emailField.setEnabled(e && emailCheckBox.isSelected());
		mobileField.setEnabled(e && mobileCheckBox.isSelected());
		sendUsingLabel.setEnabled(e);
		mobileHintLabel.setEnabled(e);
		
		timingPanel.setVisible(e && !fixedTime && alertOptional);
	}
	
	private boolean isAlertEnabled()
	{
		return enableToggle.isSelected();
	}
	
	private void setAlertEnabled(boolean e)
	{
		enableToggle.setSelected(true);
	}

	public void itemStateChanged(ItemEvent e)
	{
	}
	
	/**
	 * The first showing builds the panel; every showing then focuses the date field if the alert
	 * is on.
	 */
	public void componentShown(ComponentEvent e)
	{
		initializeOnShow();
		if (isAlertEnabled())
		{
			dateField.requestFocusInWindow();
		}
	}
	
	/**
	 * Builds the panel once: creates the components, adds the enable toggle, sets localized texts
	 * and actions, then loads alertData, with a wait cursor on the frame meanwhile. built is set
	 * first so calls made during building return at once.
	 */
	private void initializeOnShow()
	{
		if (built)
			return;
		
		built = true;
		DialogUtils.getFrameForComponent(this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		createComponents();
		
		JPanel togglePanel = new LayoutPanel();
		togglePanel.setLayout(new BoxLayout(togglePanel, BoxLayout.LINE_AXIS));
		togglePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		
		ToggleCheckBox checkBox = new ToggleCheckBox();
		// The toggle sends command ShowAction and both address checkboxes ShowAction2 to this
		// panel, driving actionPerformed.
		checkBox.setAction(ActionFactory.create("Resources/LocaleInfo", "Enable_Alert", "ShowAction", this));
		checkBox.setRounded(true);
		checkBox.setBordered(true);
		checkBox.setColor(ColorName.JUG_GREEN);
		enableToggle = checkBox;
		
		toggleBar.add(enableToggle);
		if (!alertOptional)
		{
			headerPanel.setVisible(false);
		}
		sendUsingLabel.setTitle(LocaleUtils.getString("Resources/LocaleInfo", "Send_Alert_Using:"));
		titleLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Alert"));

		// Starts off; loadFromAlert switches it on where required.
		enableToggle.setSelected(false);
		((SizedLabel)emptyLabel).setTextKey("Resources/LocaleInfo", "No_alert_selected");
		((SizedLabel)timeLabel).setTextKey("Resources/LocaleInfo", "Alert_Time:");
		((SizedLabel)occurLabel).setTextKey("Resources/LocaleInfo", "Alert_will_occur");
		((SizedLabel)durationLabel).setTextKey("Resources/LocaleInfo", "0_hours_0_minutes");
		((SizedLabel)originLabel).setTextKey("Resources/LocaleInfo", "from_original_date_and_all_repeat_dates");
		((SizedLabel)mobileHintLabel).setTextKey("Resources/LocaleInfo", "Mobile_address_is_your_Mobile_device_email_notification_address_or_SMS_email_address");
		((StyledCheckBox)mobileCheckBox).setAction(ActionFactory.create("Resources/LocaleInfo", "Mobile:", "ShowAction2", this));
		((StyledCheckBox)emailCheckBox).setAction(ActionFactory.create("Resources/LocaleInfo", "Email:", "ShowAction2", this));
		((StyledCheckBox)messageCheckBox).setAction(ActionFactory.create("Resources/LocaleInfo", "UVC_Instant_Message", null, null));

		dateField.setTextMode(true);
		dateField.setShowTime(true);
		dateField.addPropertyChangeListener(new PropertyRefreshListener(this));
		
		this.applyComponentOrientation(DialogUtils.getFrameForComponent(this).getComponentOrientation());
		validate();
		
		// Loaded only after the components exist, since it writes into them.
		loadFromAlert();
		DialogUtils.getFrameForComponent(this).setCursor(null);
	}

	public void componentMoved(ComponentEvent arg0)
	{
	}

	public void componentResized(ComponentEvent arg0)
	{
	}

	public void componentHidden(ComponentEvent arg0)
	{
	}

	/**
	 * Any action from the toggle or a channel checkbox re-applies enablement; only the toggle's
	 * command also moves focus to the date field when the alert is on.
	 */
	public void actionPerformed(ActionEvent e)
	{
		updateEnabledStates();
		if (e.getActionCommand() == "ShowAction")
			if (isAlertEnabled())
				dateField.requestFocusInWindow();
	}
}

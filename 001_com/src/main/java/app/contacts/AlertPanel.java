package app.contacts;

import app.contacts.records.AlertRecord;

import org.apache.commons.validator.routines.EmailValidator;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.LengthSeparator;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.widgets.StatusCheckBox;
import com.dorritix.ui.widgets.StatusColor;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.TimeZoneUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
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

public class AlertPanel extends OpaquePanel implements ActionListener, ComponentListener, ItemListener
{
  /** Are we linked to a deferred action? */
  boolean deferred;
  /** Alert fields and data in a shareable record */
  private AlertRecord alertSettings;
  /** The date the alert is relative to */
  private Calendar alertDate;
  /** Use a static time instead of a rolling offset */
  private boolean absoluteTime = false;
  /** Have we initialized our controls */
  private boolean initialized = false;
  /** Index into the time zone list, 0 will use local clock time */
  private int timeZoneIndex = 0;
  /** The initial type of the alert */
  private int alertType;
  /** The initial hour component of the alert */
  private int alertHour = 8;
  /** The initial minute component of the alert */
  private int alertMinute = 0;
  /** The initial offset for this alert */
  private int offsetMinutes;
  /** The initial E-mail address */
  private String emailAddress;
  /** The initial mobile phone E-mail address */
  private String mobileAddress;
  /** The initial alert flags */
  private int alertFlags;
  /** Can the user turn the alert on and off */
  private final boolean allowAlert;
  /** Enable alert UI */
  private AbstractButton enableAlertBox;
  /** Button group */
  private ButtonGroup buttonGroup;
  /** Alert timer panel */
  private JPanel alertInfoPanel;
  /** The main time and date field */
  private BaseTableEditor dateTimeField;
  /** E-mail checkbox */
  private JCheckBox emailCheckBox;
  /** E-mail address */
  private JTextField emailField;
  /** Alert time label */
  private JLabel alertTimeLabel;
  /** No alerts panel header */
  private JLabel noAlertLabel;
  /** From original date label */
  private JLabel originalDateLabel;
  /** Alert will occur label */
  private JLabel alertWillOccurLabel;
  /** Mobile hint label */
  private JLabel mobileHintLabel;
  /** Mobile phone alert checkbox */
  private JCheckBox mobileCheckBox;
  /** Mobile phone alert address */
  private JTextField mobileField;
  /** Layout spacer */
  private JPanel spacerPanel;
  /** Alert form panel */
  private JPanel alertFormPanel;
  /** Card panel */
  private JPanel cardPanel;
  /** Empty no alert panel */
  private JPanel emptyPanel;
  /** Panel used to separate bottom of dialog from alerts */
  private JPanel bottomPanel;
  /** Main header separator */
  private JSeparator separator;
  /** Time remaining label */
  private JLabel timeRemainingLabel;
  /** Enable alert panel */
  private JPanel enablePanel;
  /** Title for the form */
  private JLabel titleLabel;
  /** Top header panel */
  private JPanel headerPanel;
  /** Instant message checkbox */
  private JCheckBox instantMessageCheckBox;
  /** Send alert using separator */
  private TitledSeparatorPanel sendUsingSelector;


  /**
   * Construct an alert panel.
   *
   * @param forDeferedEntry
   *          Are we handling the alert for a deferred event
   * @param alertSettings
   *          An alert record which holds the alert settings
   * @param alertAllowed
   *          If true the user can turn the alert on and off
   */
  public AlertPanel(boolean forDeferedEntry, AlertRecord alertSettings, boolean alertAllowed)
  {
    deferred = forDeferedEntry;
    allowAlert = alertAllowed;
    this.alertSettings = alertSettings;
    // Registering for component events lets the controls be built lazily the first time the panel
    // is shown.
    addComponentListener(this);
  }
  /**
   * Set a specific target for getting and retrieving alert data
   * 
   * @param alertSettings
   *          An alert record which holds the alert settings
   */
  public void setAlertSettings(AlertRecord alertSettings)
  {
    this.alertSettings = alertSettings;
  }
  /**
   * Set the index into the time zone map
   * 
   * @param index
   *          the id of the time zone to use
   */
  public void setTimeZoneIndex(int index)
  {
    timeZoneIndex = index;
  }
  /**
   * Set the initial alert date value (defer only)
   * 
   * @param alertType
   *          the alert type
   * @param alertHour
   *          the hour of the alert
   * @param alertMinute
   *          the minute of the alert
   * @param offset
   *          the offset from the repeating event
   * @param alertFlags
   *          e-mail and mobile settings
   * @param emailAddress
   *          e-mail address
   * @param mobileAddress
   *          mobile e-mail address
   */
  public void setAlertValues(
      int alertType,
      int alertHour,
      int alertMinute,
      int offset,
      int alertFlags,
      String emailAddress,
      String mobileAddress)
  {
    this.alertType = alertType;
    this.alertHour = alertHour;
    this.alertMinute = alertMinute;
    this.offsetMinutes = offset;
    this.alertFlags = alertFlags;
    this.emailAddress = emailAddress;
    this.mobileAddress = mobileAddress;
  }
  /**
   * Update the actual alert date time field from the underlying calendar date and the current offset.
   */
  @SuppressWarnings("null")
  public void refreshAlertDate()
  {
    // Before initialize() runs, dateTimeField and the other controls do not exist, so there is
    // nothing to refresh yet.
    if (!initialized) return;

    if (alertDate == null)
      dateTimeField.setDate((Date)null);
    else
    {
      // Work on a copy so that the reference date in alertDate keeps its own time.
      Calendar calendar = (Calendar)alertDate.clone();
      if (absoluteTime)
      {
        // With a fixed time, the alert falls on the reference day at alertHour:alertMinute:00, and
        // the offset is ignored.
        calendar.set(Calendar.HOUR_OF_DAY, alertHour);
        calendar.set(Calendar.MINUTE, alertMinute);
        calendar.set(Calendar.SECOND, 0);
      }
      else
        calendar.add(Calendar.MINUTE, -offsetMinutes);

      dateTimeField.setCalendar(calendar);
    }
  }
  /**
   * Set the date the alert is relative to
   * 
   * @param calendar
   *          the date, time, and timezone the alert is relative to, or null
   * @param realAlert
   *          true to use the fixed alert hour and minute instead of an offset
   */
  public void setAlertDate(Calendar calendar, boolean realAlert)
  {
    // The mode is stored before the early return, so refreshAlertDate and loadFromSettings see it
    // once the controls exist.
    absoluteTime = realAlert;
    Calendar oldAlert = alertDate;
    alertDate = calendar;

    // Before the controls exist, only the record's stored alert date can be kept in step with the
    // new reference date.
    if (!initialized)
    {
      // If the date was moved, shift the stored alert date by the same amount
      if (!deferred && alertSettings.alertDate != null && oldAlert != null && alertDate != null
          && !oldAlert.equals(alertDate))
      {
        // This only applies to non-deferred alerts, and only when both the old and new reference
        // dates are known and differ.
        Calendar newAlert = Calendar.getInstance();
        newAlert.setTime(alertSettings.alertDate);

        // moved is how far the alert sat before the old reference date. For example, a date of
        // 10:00 with a stored alert at 9:30 gives 30 minutes. After the date moves to 14:00, the
        // alert becomes 13:30.
        long moved = oldAlert.getTimeInMillis() - newAlert.getTimeInMillis();

        newAlert.setTimeInMillis(alertDate.getTimeInMillis() - moved);
        alertSettings.alertDate = newAlert.getTime();
      }
      return;
    }

    // This is the user's current value in the field, or null when the field is empty.
    Calendar userAlert = dateTimeField.getCalendar();

    // If the field is empty and there is a date, fill in the field.
    if (userAlert == null && alertDate != null)
      refreshAlertDate();
    // Otherwise if the date was moved, shift the field by the same amount
    else if (oldAlert != null && userAlert != null && alertDate != null && !oldAlert.equals(alertDate))
    {
      // The same gap-preserving shift as above, applied to the value the user sees, so a
      // user-chosen lead time survives a date change.
      long moved = oldAlert.getTimeInMillis() - userAlert.getTimeInMillis();
      userAlert.setTimeInMillis(alertDate.getTimeInMillis() - moved);

      dateTimeField.setCalendar(userAlert);
    }
  }
  /**
   * Update the time remaining label after the user modified the alert date
   */
  private void updateTimeRemaining()
  {
    // When the user cannot toggle the alert, it counts as shown. The info panel still needs
    // allowAlert and a rolling offset to be visible.
    boolean show = allowAlert ? isAlertEnabled() : true;
    alertInfoPanel.setVisible(allowAlert && show && !absoluteTime);

    Calendar newAlert = dateTimeField.getCalendar();
    if (alertDate != null && newAlert != null && !absoluteTime)
    {
      // An alert a day or more away from the reference date hides the remaining-time panel, but
      // the label text is still updated below.
      if (TimeSpan.getDaysBetweenCalendars(alertDate, newAlert) > 0)
        alertInfoPanel.setVisible(false);

      // The gap is found by subtracting hour and minute fields from the later time, so only the
      // time of day counts. For example, a date of 10:00 with an alert at 8:30 gives 10:00 minus 8
      // h minus 30 min, which shows as "1 hours 30 minutes".
      GregorianCalendar cal = new GregorianCalendar();
      if (newAlert.getTimeInMillis() < alertDate.getTimeInMillis())
      {
        cal.setTime(alertDate.getTime());
        cal.add(Calendar.HOUR_OF_DAY, -newAlert.get(Calendar.HOUR_OF_DAY));
        cal.add(Calendar.MINUTE, -newAlert.get(Calendar.MINUTE));
      }
      else
      {
        cal.setTime(newAlert.getTime());
        cal.add(Calendar.HOUR_OF_DAY, -alertDate.get(Calendar.HOUR_OF_DAY));
        cal.add(Calendar.MINUTE, -alertDate.get(Calendar.MINUTE));
      }

      String hours = LocaleUtils.getString("Resources/LocaleInfo", "hours");
      String hoursOnly = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
      String minutes = LocaleUtils.getString("Resources/LocaleInfo", "minutes");

      timeRemainingLabel.setText(hoursOnly + ' ' + hours + ' ' +
          Integer.toString(cal.get(Calendar.MINUTE)) + ' ' +
          minutes);
    }
    else
    {
      // With no reference date, no alert value or a fixed time, the label falls back to zero hours
      // and zero minutes.
      timeRemainingLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "0_hours_0_minutes"));
    }
  }
  /**
   * Validate the alert fields. The record is valid if the alert is turned off
   * or the addresses and the alert date are valid.
   */
  public boolean validateForm(JComponent component, Object newValue)
  {
    // If the panel was never shown, nothing was edited, so the record is accepted as it stands.
    if (!initialized)
      return true;

    // The alert is turned off
    if (!isAlertEnabled())
    {
      // A turned-off alert never blocks saving. An unparseable date is only dropped from the
      // record.
      if (!dateTimeField.validate(true, true, false, null))
        alertSettings.alertDate = null;

      return true;
    }

    if (mobileCheckBox.isSelected())
    {
      // Both commas and semicolons separate addresses. Each entry is trimmed, and empty entries
      // such as a trailing separator are skipped. The first bad address is named in the error and
      // stops validation.
      String mobiles[] = StringUtils.split(StringUtils.replaceString(mobileField.getText(), ",", ";"), ';');
      for (int i = 0; i < mobiles.length; i++)
      {
        mobiles[i] = mobiles[i].trim();
        if (mobiles[i].length() > 0 && !EmailValidator.getInstance().isValid(mobiles[i]))
        {
          OptionDialogPane.showDialogSimple(this,
              LocaleUtils.getString("Resources/LocaleInfo", "Invalid_Alert_Mobile_E-mail_Address") + " " + mobiles[i],
              LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
              JOptionPane.ERROR_MESSAGE,
              true);
          return false;
        }
      }
    }
    
    if (emailCheckBox.isSelected())
    {
      // Replace the common comma delimeter with a semicolon
      String emails[] = StringUtils.split(StringUtils.replaceString(emailField.getText(), ",", ";"), ';');
      for (int i = 0; i < emails.length; i++)
      {
        emails[i] = emails[i].trim();
        if (emails[i].length() > 0 && !EmailValidator.getInstance().isValid(emails[i]))
        {
          OptionDialogPane.showDialogSimple(this,
              LocaleUtils.getString("Resources/LocaleInfo", "Invalid_Alert_E-mail_Address") + " " + emails[i],
              LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
              JOptionPane.ERROR_MESSAGE,
              true);
          return false;
        }
      }
    }

    // Validate the alert date
    if (!dateTimeField.validateWithComponent(true, true, true,
        LocaleUtils.getString("Resources/LocaleInfo", "Alert_Date"),
        component, newValue))
      return false;

    // Only deferred alerts are checked against the current clock.
    if (deferred)
    {
      Calendar alertCal = dateTimeField.getCalendar();
      if (alertCal != null)
      {
        Calendar calNow = Calendar.getInstance();
        // There is a five minute margin, so an alert due within the next five minutes is treated
        // the same as one already past. The user may confirm with Yes to keep it anyway.
        calNow.add(Calendar.MINUTE, 5);

        // Warn if the alert date is less than five minutes away or already past
        if (calNow.after(alertCal))
        {
          if (OptionDialogPane.showOptionDialog(this,
              LocaleUtils.getString("Resources/LocaleInfo", "AlertDateAlreadyPassedWarning"),
              LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
              JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
            return false;
        }
      }
    }

    return true;
  }
  /**
   * Load the alert settings for this alert
   */
  private void loadFromSettings()
  {
    // Fill in the stored time of the alert in the users timezone.
    Calendar calendar = null;
    // The stored record date is used when a non-deferred record already has an alert, or when
    // there is no reference date to derive one from.
    if ((!deferred && alertSettings.alertType != 0) || alertDate == null)
    {
      // A zero timeZoneOffset is treated as "no offset stored". In that case calendar stays null
      // and the raw stored date is shown unchanged.
      if (alertSettings.alertDate != null && alertSettings.timeZoneOffset != 0)
      {
        calendar = Calendar.getInstance();
        calendar.setTime(alertSettings.alertDate);

        // Adjust for a change in the local GMT offset
        int localOffset = TimeZoneUtils.getOffsetMinutes(TimeZone.getDefault().getID(), "GMT", calendar);
        // This compensates for a change in the local GMT offset since the alert was saved. For
        // example, a stored offset of 300 with a local offset of 240 moves the alert 60 minutes
        // later.
        if (alertSettings.timeZoneOffset != localOffset)
          calendar.add(Calendar.MINUTE, alertSettings.timeZoneOffset - localOffset);
      }
    }
    else // Otherwise derive the alert from the date and the offset or fixed time
    {
      // This derivation must stay in step with refreshAlertDate, which applies the same fixed-time
      // or offset rule.
      calendar = (Calendar)alertDate.clone();
      if (absoluteTime)
      {
        calendar.set(Calendar.HOUR_OF_DAY, alertHour);
        calendar.set(Calendar.MINUTE, alertMinute);
        calendar.set(Calendar.SECOND, 0);
      }
      else
        calendar.add(Calendar.MINUTE, -offsetMinutes);
    }
    dateTimeField.setDate(calendar != null ? calendar.getTime() : alertSettings.alertDate);

    if (deferred) // update the master alert record
    {
      // Deferred entries take their values from setAlertValues rather than from the record, and
      // they overwrite the record here.
      alertSettings.alertType = alertType;
      alertSettings.emailAddress = emailAddress;
      alertSettings.mobileAddress = mobileAddress;
      // alertFlags is a bit set: 1 is e-mail, 2 is mobile and 4 is the instant message.
      alertSettings.emailFlag = (alertFlags & 1) > 0;
      alertSettings.mobileFlag = (alertFlags & 2) > 0;
      alertSettings.uvcMessageFlag = (alertFlags & 4) > 0;
    }

    // Turn the alert on if the user can't toggle it or the record has an alert
    if (!allowAlert || alertSettings.alertType == 1)
      setAlertEnabled(true);

    // The checkboxes are set before updateEnabledState so that the address fields are enabled to
    // match them.
    emailCheckBox.setSelected(alertSettings.emailFlag);
    mobileCheckBox.setSelected(alertSettings.mobileFlag);
    instantMessageCheckBox.setSelected(alertSettings.uvcMessageFlag);

    emailField.setText(alertSettings.emailAddress);
    mobileField.setText(alertSettings.mobileAddress);

    // And finally enable or disable the controls
    updateEnabledState();
  }
  /**
   * Update the record with the current alert state. If the alert is turned off
   * the alert type is set to zero.
   * 
   * @return the number of changes detected for the record
   */
  public int saveToSettings()
  {
    // A deferred alert with a type set is built even if the panel was never shown, so the values
    // from setAlertValues reach the record.
    if (!initialized && deferred && alertType > 0)
      initialize();

    if (!initialized)
      return 0;

    int changes = 0;
    // An enabled alert with an empty date field is saved as type 0, meaning off.
    int newType = (isAlertEnabled() && dateTimeField.getCalendar() != null) ? 1 : 0;

    if (alertSettings.alertType != newType)
    {
      alertSettings.alertType = newType;
      alertSettings.setFieldDirty("AlertType", true);

      // For deferred entries, turning the alert off is marked dirty but not counted as a change.
      if(!deferred || (deferred && newType != 0))
        changes++;
    }

    // Dates, flags and addresses are only compared and saved while the alert is on.
    if (alertSettings.alertType == 1)
    {
      Date date = null;
      Calendar calendar = dateTimeField.getCalendar();

      if (calendar != null)
      {
        // An index of 0 keeps the field's own zone, which is local clock time. Any other index
        // reinterprets the same wall-clock fields in the chosen zone.
        if (timeZoneIndex > 0)
          calendar.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.TIME_ZONE_IDS[timeZoneIndex]));

        date = calendar.getTime();
      }

      if ((date == null && alertSettings.alertDate != null) || 
          (date != null && !date.equals(alertSettings.alertDate)))
      {
        // The local GMT offset at save time is stored with the date. loadFromSettings compares it
        // with the offset then in force.
        alertSettings.timeZoneOffset = TimeZoneUtils.getOffsetMinutes(
            TimeZone.getDefault().getID(), "GMT", calendar);
        alertSettings.timeZoneId = TimeZoneUtils.getTimeZoneId(TimeZone.getDefault().getID());

        alertSettings.alertDate = date;
        alertSettings.setFieldDirty("AlertDate", true);

        // A changed date on a deferred entry is marked dirty but not counted.
        if(!deferred)
          changes += 1;
      }

      boolean selected = mobileCheckBox.isSelected();
      if (alertSettings.mobileFlag != selected)
      {
        alertSettings.mobileFlag = selected;
        alertSettings.setFieldDirty("MobileFlag", true);
        changes++;
      }

      String mobilePhones = mobileField.getText();
      if (!mobilePhones.equals(alertSettings.mobileAddress))
      {
        alertSettings.mobileAddress = mobilePhones;
        alertSettings.setFieldDirty("MobileAddress", true);
        changes++;
      }

      selected = emailCheckBox.isSelected();
      if (alertSettings.emailFlag != selected)
      {
        alertSettings.emailFlag = selected;
        alertSettings.setFieldDirty("EmailFlag", true);
        changes++;
      }

      String emails = emailField.getText();
      if (!emails.equals(alertSettings.emailAddress))
      {
        alertSettings.emailAddress = emails;
        alertSettings.setFieldDirty("EmailAddress", true);
        changes++;
      }

      selected = instantMessageCheckBox.isSelected();
      if (alertSettings.uvcMessageFlag != selected)
      {
        alertSettings.uvcMessageFlag = selected;
        alertSettings.setFieldDirty("UVCMessageFlag", true);
        changes++;
      }
    }

    // Clear the e-mail and mobile flags when their addresses are empty
    if (alertSettings.alertType != 0)
    {
      // This assumes both addresses are non-null whenever the alert type is non-zero. A flag whose
      // address trims to empty is cleared and marked dirty, without adding to the count.
      alertSettings.emailAddress = alertSettings.emailAddress.trim();
      alertSettings.mobileAddress = alertSettings.mobileAddress.trim();

      if (alertSettings.emailFlag && alertSettings.emailAddress.length() == 0)
      {
        alertSettings.setFieldDirty("EmailFlag", true);
        alertSettings.emailFlag = false;
      }

      if (alertSettings.mobileFlag && alertSettings.mobileAddress.length() == 0)
      {
        alertSettings.setFieldDirty("MobileFlag", true);
        alertSettings.mobileFlag = false;
      }
    }

    return changes;
  }
  /**
   * Construct the alerts panel GUI components.
   */
  private void buildUi()
  {
    // Every control is created before any layout, because the layout calls below refer to all of
    // them.
    buttonGroup = new ButtonGroup();
    headerPanel = new OpaquePanel();
    titleLabel = new StyledLabel(LabelStyle.TABHEADER);
    separator = new LengthSeparator(5);
    enablePanel = new OpaquePanel(false);
    cardPanel = new OpaquePanel();
    alertFormPanel = new OpaquePanel();
    alertTimeLabel = new StyledLabel();
    mobileCheckBox = new LocalizedCheckBox();
    mobileField = new FixedWidthTextField();
    emailCheckBox = new LocalizedCheckBox();
    emailField = new FixedWidthTextField();
    instantMessageCheckBox = new LocalizedCheckBox();
    dateTimeField = new BaseTableEditor();
    alertInfoPanel = new OpaquePanel();
    alertWillOccurLabel = new StyledLabel(LabelStyle.DISCLAIMER);
    timeRemainingLabel = new StyledLabel(LabelStyle.BOLDITALIC);
    originalDateLabel = new StyledLabel(LabelStyle.DISCLAIMER);
    mobileHintLabel = new StyledLabel(LabelStyle.DISCLAIMER);
    spacerPanel = new OpaquePanel();
    sendUsingSelector = new TitledSeparatorPanel();
    emptyPanel = new OpaquePanel();
    noAlertLabel = new StyledLabel();
    bottomPanel = new OpaquePanel();
    setLayout(new BorderLayout());
    headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    headerPanel.setLayout(new BorderLayout(0, 10));
    titleLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
    headerPanel.add(titleLabel, BorderLayout.NORTH);
    headerPanel.add(separator, BorderLayout.CENTER);
    enablePanel.setLayout(new BoxLayout(enablePanel, BoxLayout.LINE_AXIS));
    headerPanel.add(enablePanel, BorderLayout.SOUTH);
    add(headerPanel, BorderLayout.NORTH);
    cardPanel.setLayout(new CardLayout());
    alertFormPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    alertFormPanel.setLayout(new GridBagLayout());
    alertTimeLabel.setLabelFor(dateTimeField);
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);

    alertFormPanel.add(alertTimeLabel, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 5, 0, 0);
    alertFormPanel.add(mobileCheckBox, gridBagConstraints);
    mobileField.setColumns(20);
    mobileField.setDocument(new LengthLimitedDocument(255, false));
    mobileField.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    // The field stretches to the end of its row.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 5);

    alertFormPanel.add(mobileField, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(5, 5, 5, 0);

    alertFormPanel.add(emailCheckBox, gridBagConstraints);
    emailField.setColumns(20);
    emailField.setDocument(new LengthLimitedDocument(255, false));
    emailField.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    gridBagConstraints.insets = new Insets(5, 10, 5, 5);
    alertFormPanel.add(emailField, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;

    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    alertFormPanel.add(instantMessageCheckBox, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 20;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;

    gridBagConstraints.insets = new Insets(5, 10, 0, 5);
    alertFormPanel.add(dateTimeField, gridBagConstraints);
    // 1 is FlowLayout.CENTER.
    alertInfoPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    alertInfoPanel.add(alertWillOccurLabel);
    alertInfoPanel.add(timeRemainingLabel);
    originalDateLabel.setText(" ");
    alertInfoPanel.add(originalDateLabel);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;

    gridBagConstraints.insets = new Insets(5, 10, 0, 5);
    alertFormPanel.add(alertInfoPanel, gridBagConstraints);
    mobileHintLabel.setText(" ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    gridBagConstraints.insets = new Insets(5, 15, 0, 5);
    alertFormPanel.add(mobileHintLabel, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    // The weighted spacer in the last row takes up the extra space, which keeps the form rows
    // packed at the top.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;

    alertFormPanel.add(spacerPanel, gridBagConstraints);
    sendUsingSelector.setTitle("");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    gridBagConstraints.insets = new Insets(10, 0, 0, 5);
    alertFormPanel.add(sendUsingSelector, gridBagConstraints);
    // "card1" holds the form and "emptycard" holds the no-alert message. Both names are CardLayout
    // keys.
    cardPanel.add(alertFormPanel, "card1");
    emptyPanel.setLayout(new BorderLayout());
    noAlertLabel.setHorizontalAlignment(SwingConstants.CENTER);
    emptyPanel.add(noAlertLabel, BorderLayout.CENTER);
    cardPanel.add(emptyPanel, "emptycard");
    add(cardPanel, BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);
  }
  /**
   * Enable or disable the UI components and show or hide the time remaining panel.
   */
  private void updateEnabledState()
  {
    // When the user cannot toggle the alert, the controls are always enabled.
    boolean enabled = !allowAlert || isAlertEnabled();

    dateTimeField.setEnabled(enabled);
    emailCheckBox.setEnabled(enabled);
    mobileCheckBox.setEnabled(enabled);
    instantMessageCheckBox.setEnabled(enabled);

    // Each address field is editable only while its checkbox is selected.
    emailField.setEnabled(enabled && emailCheckBox.isSelected());
    mobileField.setEnabled(enabled && mobileCheckBox.isSelected());

    sendUsingSelector.setEnabled(enabled);
    mobileHintLabel.setEnabled(enabled);

    alertInfoPanel.setVisible(enabled && !absoluteTime && allowAlert);
  }
  /**
   * Returns true if the alert enabled checkbox is selected.
   * 
   * @return true if the reminder UI is enabled
   */
  private boolean isAlertEnabled()
  {
    return enableAlertBox.isSelected();
  }
  /**
   * Select the alert enabled checkbox.
   * 
   * @param enabled
   *          not used, the checkbox is always selected
   */
  private void setAlertEnabled(boolean enabled)
  {
    enableAlertBox.setSelected(true);
  }
  /**
   * Item state change event, does nothing.
   * 
   * @param event
   *          The item event
   */
  @Override
  public void itemStateChanged(ItemEvent event)
  {
  }
  /**
   * The alert panel is only constructed when it's first shown.
   * 
   * @param event
   *          Component event instance
   */
  @Override
  public void componentShown(ComponentEvent event)
  {
    // initialize() returns at once after the first call, so showing the panel again only moves
    // focus.
    initialize();

    // If the checkbox is selected place focus on the alert date box
    if (isAlertEnabled())
      dateTimeField.requestFocusInWindow();
  }
  /**
   * Actually initialize the UI components if they haven't been initialized
   */
  private void initialize()
  {
    // The flag is set before building, so any re-entry during construction, or a later call, does
    // nothing.
    if (initialized) return;
    initialized = true;

    // The wait cursor covers the lazy build. It is reset at the end by passing null, which gives
    // the frame back its default cursor.
    OptionDialogPane.getFrameForComponent(this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    buildUi();

    OpaquePanel panel = new OpaquePanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

    StatusCheckBox statusCheckBox = new StatusCheckBox();
    statusCheckBox.setAction(
        LocalizedAction.createAction("Resources/LocaleInfo", "Enable_Alert", "ShowAction", this));

    statusCheckBox.setRounded(true);
    statusCheckBox.setBordered(true);
    statusCheckBox.setColor(StatusColor.JUG_GREEN);

    // The toggle is created here rather than in buildUi, so isAlertEnabled must not run before
    // initialize().
    enableAlertBox = statusCheckBox;
    enablePanel.add(enableAlertBox);

    // Without user control, the header with its toggle is hidden, and the alert is forced on in
    // loadFromSettings.
    if (!allowAlert)
      headerPanel.setVisible(false);

    sendUsingSelector.setTitle(LocaleUtils.getString("Resources/LocaleInfo", "Send_Alert_Using:"));
    titleLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Alert"));
    // The toggle starts off, and loadFromSettings turns it on where needed.
    enableAlertBox.setSelected(false);
    ((StyledLabel)noAlertLabel).setLocalizedText("Resources/LocaleInfo", "No_alert_selected");
    ((StyledLabel)alertTimeLabel).setLocalizedText("Resources/LocaleInfo", "Alert_Time:");
    ((StyledLabel)alertWillOccurLabel).setLocalizedText("Resources/LocaleInfo", "Alert_will_occur");
    ((StyledLabel)timeRemainingLabel).setLocalizedText("Resources/LocaleInfo", "0_hours_0_minutes");
    ((StyledLabel)originalDateLabel).setLocalizedText("Resources/LocaleInfo",
        "from_original_date_and_all_repeat_dates");
    ((StyledLabel)mobileHintLabel).setLocalizedText("Resources/LocaleInfo",
        "Mobile_address_is_your_Mobile_device_email_notification_address_or_SMS_email_address");

    ((LocalizedCheckBox)mobileCheckBox).setAction(
        LocalizedAction.createAction("Resources/LocaleInfo", "Mobile:", "ShowAction2", this));

    ((LocalizedCheckBox)emailCheckBox).setAction(
        LocalizedAction.createAction("Resources/LocaleInfo", "Email:", "ShowAction2", this));

    ((LocalizedCheckBox)instantMessageCheckBox).setAction(
        LocalizedAction.createAction("Resources/LocaleInfo", "UVC_Instant_Message", null, null));

    dateTimeField.setTextMode(true);
    dateTimeField.setShowTime(true);

    dateTimeField.addPropertyChangeListener(
        evt -> {
          // The remaining-time label is only recalculated when the date field reports an action.
          if (evt.getPropertyName().equals("ActionEvent"))
            updateTimeRemaining();
        });

    // Match the component orientation of the frame
    applyComponentOrientation(
        OptionDialogPane.getFrameForComponent(this).getComponentOrientation());

    // Validate the user interface then load the settings from the record
    validate();
    // Loading must come after every control and the toggle exist, because it writes to all of
    // them.
    loadFromSettings();

    OptionDialogPane.getFrameForComponent(this).setCursor(null);
  }
  /**
   * Component moved event, does nothing.
   * @param event component
   */
  @Override
  public void componentMoved(ComponentEvent event)
  { 
    // Required by ComponentListener
  }
  /**
   * Component resized event, does nothing.
   * @param event the component data
   */
  @Override
  public void componentResized(ComponentEvent event)
  {
    // Required by ComponentListener
  }
  /**
   * Component hidden event, does nothing.
   * @param event the component data
   */
  @Override
  public void componentHidden(ComponentEvent event)
  {
    // Required by ComponentListener
  }
  /**
   * Update the controls after a checkbox action
   *
   * @param event The action of the event
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    updateEnabledState();

    // "ShowAction" comes from the enable toggle and "ShowAction2" from the address checkboxes.
    // Only turning the alert on moves focus to the date field.
    if (event.getActionCommand() == "ShowAction" && isAlertEnabled())
      dateTimeField.requestFocusInWindow();
  }
}

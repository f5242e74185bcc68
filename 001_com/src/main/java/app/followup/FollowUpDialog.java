/*
 * Shows a sheet dialog for viewing and editing one follow-up (due date, message, status) and the
 * alert reminder attached to it. The constructor builds the layout. When entryId or mode is
 * non-zero, it starts a FollowUpLoader in the background, which reads the stored follow-up into
 * dueDate and the reminder record and then calls fillFields; otherwise the fields are filled with
 * defaults right away. The reminder button opens a ReminderDialog on the same AlertRecord and
 * refreshes its own label when that dialog is confirmed. Confirming runs canShowSheet, which
 * validates the date, saves through FollowUpQuery when entryId or mode is non-zero, and leaves the
 * result readable through buildEntry and getReminder.
 */
package app.followup;

import app.contacts.UserPreferences;
import app.contacts.records.AlertRecord;
import app.followup2.FollowUpQuery;
import resources.Messages;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.ui.BaseTableEditor;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import resources.AppResources;

public class FollowUpDialog extends SheetDialog {

    private final ResourceBundle bundle = AppResources.Messages.getBundle("Resources/LocaleInfo");
    private final GlobalPoolInterface globalPool;
    AbstractApplication application;
    /**
     * Shared with FollowUpLoader, which writes the stored columns into it, and with
     * ReminderDialog, which can set its alertType back to 0; fillFields may replace it with
     * another record.
     */
    AlertRecord reminder;
    int entryType;
    int mode;
    int entryId;
    int idx;
    private final String entryTitle;
    /**
     * Written by FollowUpLoader from the stored row and again by canShowSheet from the date field
     * just before saving; buildEntry reads it.
     */
    Date dueDate = null;
    private BaseTableEditor dateField;
    private JLabel dateLabel;
    private JLabel messageLabel;
    private JLabel statusLabel;
    private JComboBox messageBox;
    private JPanel centerPanel;
    private JButton reminderButton;
    private JCheckBox showTimeBox;
    private JComboBox statusBox;


    public FollowUpDialog(Frame parent, boolean modal, int entryId, int entryType, int mode,
                          int idx, String entryTitle, AbstractApplication application) {
        super(parent, modal);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        this.application = application;
        this.entryType = entryType;
        this.mode = mode;
        this.entryId = entryId;
        this.idx = idx;
        this.entryTitle = entryTitle;

        globalPool = this.application.getGlobalPool();
        // Created before the loader starts because the loader writes its columns into this record
        // rather than creating one.
        reminder = new AlertRecord(true);
        SwingUpdateTask itemLoader = new FollowUpLoader(this);
        // Only a non-zero entryId or mode leads to a stored follow-up being read; every dialog
        // field the loader reads is assigned above.
        if (this.entryId != 0 || mode != 0)
            this.application.getThreadPool()
                    .invokeInBackground(itemLoader);

        init();

        showTimeBox.addActionListener(this::onShowTimeChanged);
        reminderButton.addActionListener(this::onSetReminder);

        // The status index is used as the follow-up state by both fillFields and buildEntry, so
        // the order of the status texts must match the state numbers.
        messageBox.setModel(new ObjectListModel(Messages.getItems("FollowUpMessageText"), true));
        statusBox.setModel(new ObjectListModel(Messages.getItems("FollowUpStatusText"), true));

        dateField.setTextMode(true);

        getContentPane().add(new HeaderPanel(null,
                bundle.getString("You_can_view_and_set_a_follow_up_for_this_entry"), null), BorderLayout.NORTH);
        setTitle(bundle.getString("FollowUpDialog.Form.title") + ' ' + entryTitle);
        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);

        SwingHelper.packWindow(this);
        SwingHelper.centerWindow(this, false, true);

        // Nothing is loaded in the background, so fill the fields right away
        if (this.entryId == 0 && mode == 0)
            itemLoader.runSwingUpdate();
    }

    /**
     * Puts loaded or default values into the controls, with state as the status combo index and
     * message as the combo text. Example: a new entry arrives as state 0 with a null message, so
     * status index 1 is selected and no message is selected; a null date leaves the date field and
     * the show-time box unchanged.
     */
    public void fillFields(int state, Date date, String message, AlertRecord reminder) {
        if (reminder != null) {
            this.reminder = reminder;
        }

        if (message == null && state == 0) state = 1;
        statusBox.setSelectedIndex(state);
        if (message != null)
            messageBox.setSelectedItem(message);
        else
            messageBox.setSelectedIndex(-1);

        // Example: 09:15 keeps the time visible and 00:00 hides it; the show-time mode is applied
        // before setCalendar so the value is displayed in that mode.
        if (date != null) {
            Calendar calendar = new GregorianCalendar(1970, 1, 1);
            boolean showTime = true;
            calendar.setTime(date);
            // A date at midnight is shown without a time
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 &&
                    calendar.get(Calendar.MINUTE) == 0)
                showTime = false;
            showTimeBox.setSelected(showTime);
            applyShowTime();
            dateField.setCalendar(calendar);
        }
        // Runs last so the button label reflects the reminder just assigned.
        updateDecoration();
    }

    /**
     * Lays the controls out in a GridBagLayout: labels in column 0, editors in column 2, the
     * show-time box beside the date in column 3, and the reminder button on row 3 spanning to the
     * end.
     */
    private void init() {
        centerPanel = new JPanel();
        dateLabel = new JLabel();
        dateField = new BaseTableEditor();
        messageLabel = new JLabel();
        messageBox = new ComboBase();
        statusLabel = new JLabel();
        statusBox = new ComboBase();
        showTimeBox = new JCheckBox();
        reminderButton = new JButton();

        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.setLayout(new GridBagLayout());

        dateLabel.setLabelFor(dateField);
        dateLabel.setText(bundle.getString("Follow_up_date:"));
        // No gridx or gridy is set, so this label is placed relatively and, being added first,
        // takes the first cell of row 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        centerPanel.add(dateLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx widens the date field by 100 pixels. Its weightx is the only non-zero one, so
        // column 2 takes all spare width, which the other horizontally filled column-2 editors
        // share.
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.weightx = 0.6;
        gridBagConstraints.insets = new Insets(10, 26, 0, 0);
        centerPanel.add(dateField, gridBagConstraints);

        messageLabel.setLabelFor(messageBox);
        messageLabel.setText(bundle.getString("Follow_up_message:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        centerPanel.add(messageLabel, gridBagConstraints);

        // Editable so any message can be typed, not just the listed texts.
        messageBox.setEditable(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 26, 0, 0);
        centerPanel.add(messageBox, gridBagConstraints);

        statusLabel.setLabelFor(statusBox);
        statusLabel.setText(bundle.getString("Set_follow_up_status_to:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        centerPanel.add(statusLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 26, 0, 0);
        centerPanel.add(statusBox, gridBagConstraints);

        showTimeBox.setText(bundle.getString("Show_Time"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        centerPanel.add(showTimeBox, gridBagConstraints);

        reminderButton.setText(bundle.getString("Set_Reminder"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 26, 30, 10);
        centerPanel.add(reminderButton, gridBagConstraints);

        getContentPane().add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Opens the reminder sheet on the current reminder record and the date now in the field; an
     * unchecked show-time box makes it an all-day date. The callback refreshes the button label
     * only when the reminder dialog reports itself cancelable, which it sets when confirmed.
     */
    private void onSetReminder(ActionEvent event) {
        ReminderDialog reminderDialog = new ReminderDialog(this, false, reminder,
                dateField.getCalendar(), !showTimeBox.isSelected(), application);
        Runnable callback = () -> {
            if (reminderDialog.isCancelable())
                updateDecoration();
        };
        reminderDialog.showAttached(getRootPane(), callback, false);
    }

    /**
     * Example: alertType 0 or a missing alertDate gives the plain Set Reminder label; otherwise
     * the label is the Reminder: text followed by the adjusted alert date in the locale's
     * date-time format.
     */
    private void updateDecoration() {
        if (reminder.alertType == 0 || reminder.alertDate == null)
            reminderButton.setText(bundle.getString("Set_Reminder"));
        else {
            String TXT_REMINDER = bundle.getString("Reminder:") + ' ';
            DateFormat dateFormat = LocaleUtils.getDateTimeFormat(0);
            String alertString = TXT_REMINDER + dateFormat.format(reminder.getAdjustedAlertDate());
            reminderButton.setText(alertString);
        }
    }

    /**
     * Switches the field's time display. Turning the time on moves the date's time to the user's
     * active-day start, for example 08:30 for an 8:30 start. Turning it off changes only the
     * display, not the stored hour and minute.
     */
    private void onShowTimeChanged(ActionEvent event) {
        applyShowTime();
        Calendar date = dateField.getCalendar();
        if (date != null) {
            UserPreferences userPreferenceData =
                    (UserPreferences) application.getUserPreferenceData();
            if (showTimeBox.isSelected()) {
                date.set(Calendar.HOUR_OF_DAY, userPreferenceData.calendarActiveDayStartHour);
                date.set(Calendar.MINUTE, userPreferenceData.calendarActiveDayStartMin);
            }
            dateField.setCalendar(date);
        }
    }

    private void applyShowTime() {
        dateField.setShowTime(showTimeBox.isSelected());
    }

    /**
     * Runs on confirm; an invalid date returns false and keeps the dialog open. Otherwise the
     * entry is saved when entryId or mode is non-zero, with save flag 0 for a new entry and 1 for
     * an existing one, and a non-zero result becomes the new entryId. With both zero nothing is
     * saved, and the caller reads buildEntry and getReminder instead.
     */
    @Override
    public boolean canShowSheet() {
        int result = 0;
        String message = ((JTextField) messageBox.getEditor().getEditorComponent()).getText();
        // Reset first so an empty date field yields null rather than the loaded date.
        dueDate = null;
        if (dateField.getCalendar() != null)
            dueDate = dateField.getCalendar().getTime();

        if (!dateField.validate(true, true, true, bundle.getString("Due_Date")))
            return false;

        if (entryId != 0 || mode != 0) {
            result = FollowUpQuery.saveFollowUp(globalPool, entryId == 0 ? 0 : 1, buildEntry(), reminder);
            if (result != 0)
                this.entryId = result;
        }

        // The same cancelable flag that marks a confirmed ReminderDialog; it is set before close
        // so close sees the sheet as confirmed.
        setCancelable(true);
        close();
        return true;
    }

    /**
     * Packs the current values into a FollowUpItem. Its constructor receives entryId, idx,
     * entryType and mode by position, the status index as state and entryTitle as status text.
     * dueDate reflects the field only after canShowSheet has run.
     */
    public FollowUpItem buildEntry() {
        return new FollowUpItem(entryId, idx, entryType, mode, statusBox.getSelectedIndex(),
                dueDate, getMessageText(), entryTitle);
    }

    /**
     * Reads the editor's text rather than the selected item, so text still being typed is
     * included.
     */
    private String getMessageText() {
        return ((JTextField) messageBox.getEditor().getEditorComponent()).getText();
    }

    /**
     * Returns the live record, including any change made through ReminderDialog.
     */
    public AlertRecord getReminder() {
        return reminder;
    }
}
